/*
 * Shows the checkout menu options as a grid and forwards each selected option to a registered
 * listener. The constructor creates a cMenuCobroAdapter, and CreateVisualComponent builds the
 * GridView, adds it to the given container and then attaches that adapter, so the cells come
 * entirely from the adapter. The grid has 9 columns in portrait and 6 in landscape and takes only
 * the height its content needs. A gesture detector on the grid recognises horizontal flings using
 * the same thresholds as the payment-method grid.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cSiodroidActivity;

public class cMenuCobro extends cSiodroidComponent {

	// Umbrales para la deteccion de swipe
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	// Containers
	RelativeLayout cabeceraTicket;
	GridView gridOpciones;

	// Componentes internos
	private cMenuCobroAdapter menucobroAdapter = null;

	// Deteccion de eventos
	public interface OnMenuListener {
		/**
		 * Receives the item the adapter returns for the tapped position, cast to String.
		 */
		public void onOptionSelect(String OPCION);
	}

	OnMenuListener onMenuListener = null;

	// Generales
	Button bt;
	Spinner spin;
	private String SELECTED;
	Boolean FirstTime = false;

	// Layout elements
	private LinearLayout layoutLista;

	Context mContext;

	/**
	 * The adapter exists from construction on, so it is ready when CreateVisualComponent attaches
	 * it.
	 */
	public cMenuCobro(Context context) {

		this.mContext = context;

		// Creamos el adapter del menu de cobro
		this.menucobroAdapter = new cMenuCobroAdapter(context);
	}

	// Handle the events on this component
	public void setOnMenuListener(OnMenuListener listener) {
		this.onMenuListener = listener;
	}

	/*
	 * Crea la grid de opciones y la añade a la vista
	 */
	public void CreateVisualComponent(ViewGroup view, Activity activity) {

		// Creamos el gesture detector y lo mapeamos sobre la grid
		MyGestureDetector GD = new MyGestureDetector();
		// Both swipe callbacks are empty, so a fling is recognised and consumed by the detector
		// but does nothing.
		GD.setOnSwipeAction(new cSiodroidActivity.OnSwipeAction() {

			@Override
			public void onSwipeRight() {

			}

			@Override
			public void onSwipeLeft() {

			}
		});

		final GestureDetector gestureDetector = new GestureDetector(GD);
		gestureDetector.setIsLongpressEnabled(false);

		View.OnTouchListener gestureListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		};

		gridOpciones = new GridView(mContext);
		gridOpciones.setOnTouchListener(gestureListener);

		// WRAP_CONTENT height lets the grid take only as many rows as the options need, unlike the
		// payment grid, which fills its parent.
		LinearLayout.LayoutParams AA = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		AA.setMargins(0, 0, 0, 5);
		gridOpciones.setLayoutParams(AA);

		gridOpciones.setBackgroundResource(R.drawable.my_closedborderselectorfamilias);
		if (IsDisplayPortrait()) {
			gridOpciones.setNumColumns(9);
		} else {
			gridOpciones.setNumColumns(6);
		}

		gridOpciones.setHorizontalSpacing(3);
		gridOpciones.setVerticalSpacing(3);

		// Seleccion de una opcion del menu
		gridOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// The cast requires the adapter's items to be Strings; any other item type would
				// throw ClassCastException inside the click handler.
				SELECTED = (String) parent.getItemAtPosition(position);
				if (onMenuListener != null) {
					onMenuListener.onOptionSelect(SELECTED);
				}
			}
		});

		view.addView(gridOpciones);
		gridOpciones.setAdapter(this.menucobroAdapter);
	}

	// Deteccion de swipe
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		cSiodroidActivity.OnSwipeAction onSwipeAction = null;

		public void setOnSwipeAction(cSiodroidActivity.OnSwipeAction listener) {
			onSwipeAction = listener;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			boolean Retorno = false;
			try {
				// The fling is rejected beyond 250 px of vertical drift; otherwise more than 120
				// px of horizontal travel at over 200 px/s counts as a swipe, leftwards when e1's
				// x is the larger.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (onSwipeAction != null) {
						onSwipeAction.onSwipeLeft();
					}
					Retorno = true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (onSwipeAction != null) {
						onSwipeAction.onSwipeRight();
					}
					Retorno = true;
				}
			} catch (Exception e) {

			}
			// Any exception is swallowed; because Retorno is set only after the callback runs, the
			// fling then reports false.
			return Retorno;
		}
	}

}
