/*
 * Shows the available payment methods as a tappable grid and tells a registered listener which
 * cell the user picked. The constructor creates a cMediosPagoAdapter, which decides how many cells
 * there are and what each one is, and the setters tweak that adapter. CreateVisualComponent builds
 * the GridView, sizes its columns by screen size, and adds it to a container before attaching the
 * adapter. Each click asks the adapter whether the position is an action, the currency selector or
 * an ordinary payment method, then calls the matching listener method. A gesture detector on the
 * grid recognises horizontal flings.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.ContentValues;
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

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siodroid.cSiodroidActivity;

public class cMediosPago extends cSiodroidComponent {

	// Umbrales para la deteccion de swipe
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	// Containers
	RelativeLayout cabeceraTicket;
	GridView gridMediosPago;

	// Componentes internos
	private cMediosPagoAdapter mediospagoAdapter = null;

	// Deteccion de eventos
	public interface OnMediosPagoListener {
		public void onMedioPagoSelect(String MEDIOPAGO);

		public void onDivisaSelect();

		public void onOtherActionSelect(String MEDIOPAGO);
	}

	OnMediosPagoListener onMediosPagoListener = null;

	// Generales
	Button bt;
	Spinner spin;
	private String MEDIOPAGO;
	Boolean FirstTime = false;

	// Layout elements
	private LinearLayout layoutLista;

	Context mContext;

	/**
	 * The adapter is built here rather than in CreateVisualComponent, so setDivisa, setSimple and
	 * setPropinas already reach it before the grid exists and their null checks pass from
	 * construction on.
	 */
	public cMediosPago(Context context) {

		this.mContext = context;

		// Creamos el adapter de medios de pago
		this.mediospagoAdapter = new cMediosPagoAdapter(context);
	}

	// Cambiamos la divisa que utiliza el componente de medios
	public void setDivisa(ContentValues DIVISA) {
		// Setting the field alone does not redraw anything; notifyDataSetChanged makes the grid
		// rebuild its cells, so the first cell shows the new currency name and each payment method
		// is greyed or enabled again for it.
		if (this.mediospagoAdapter != null) {
			this.mediospagoAdapter.mDivisaActual = DIVISA;
			this.mediospagoAdapter.notifyDataSetChanged();
		}
	}

	// Modo simple: solo los medios de pago, sin divisas ni devoluciones
	public void setSimple(boolean SIMPLE) {
		if (this.mediospagoAdapter != null) {
			this.mediospagoAdapter.mSimple = SIMPLE;
			this.mediospagoAdapter.notifyDataSetChanged();
		}
	}

	// Para incluir o eliminar la opcion de propinas
	public void setPropinas(boolean SHOW) {
		if (this.mediospagoAdapter != null) {
			this.mediospagoAdapter.mShowPropinas = SHOW;
			this.mediospagoAdapter.notifyDataSetChanged();
		}
	}

	// Handle the events on this component
	public void setOnMediosPagoListener(OnMediosPagoListener listener) {
		this.onMediosPagoListener = listener;
	}

	/*
	 * Crea la grid de medios de pago y la añade a la vista
	 */
	public void CreateVisualComponent(ViewGroup view, Activity activity) {

		// Creamos el gesture detector y lo mapeamos sobre la grid
		MyGestureDetector GD = new MyGestureDetector();
		// Both swipe callbacks are empty, so a qualifying fling is recognised by the detector but
		// triggers nothing.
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
				// The detector's result is returned as the touch result: a fling accepted by
				// onFling is reported as consumed, and a false result lets the grid go on handling
				// the event for scrolling and item clicks.
				return gestureDetector.onTouchEvent(event);
			}

		};

		gridMediosPago = new GridView(mContext);
		gridMediosPago.setOnTouchListener(gestureListener);

		LinearLayout.LayoutParams AA = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		AA.setMargins(0, 0, 0, 5);
		gridMediosPago.setLayoutParams(AA);

		// The three size ranges do not overlap, so exactly one block runs: 8 inches and up gives 5
		// columns, 6 up to below 8 gives 4, and below 6 gives 5, whatever the orientation.
		if (pBasics.screenInches >= 8.0) {
			if (IsDisplayPortrait()) {
				gridMediosPago.setNumColumns(5);
			} else {
				gridMediosPago.setNumColumns(5);
			}
		}

		if (pBasics.screenInches >= 6.0 && pBasics.screenInches < 8.0) {
			if (IsDisplayPortrait()) {
				gridMediosPago.setNumColumns(4);
			} else {
				gridMediosPago.setNumColumns(4);
			}
		}

		if (pBasics.screenInches < 6.0) {
			if (IsDisplayPortrait()) {
				gridMediosPago.setNumColumns(5);
			} else {
				gridMediosPago.setNumColumns(5);
			}
		}

		gridMediosPago.setHorizontalSpacing(3);
		gridMediosPago.setVerticalSpacing(3);

		// Seleccion de un item: accion, divisa o medio de pago
		gridMediosPago.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				// The action check runs before the currency check. With several active currencies
				// and Devoluiva on, position 0 goes to onDivisaSelect, the last position to
				// onOtherActionSelect("DEVOLUIVA"), and every other position passes the payment
				// method code.
				if (mediospagoAdapter.getItemIsAction(position)) {
					MEDIOPAGO = (String) parent.getItemAtPosition(position);
					if (onMediosPagoListener != null) {
						onMediosPagoListener.onOtherActionSelect(MEDIOPAGO);
					}
				} else if (mediospagoAdapter.getItemIsDivisa(position)) {
					// MEDIOPAGO keeps the last selected item string even here, where it holds
					// "DIVISA" and onDivisaSelect receives no argument.
					MEDIOPAGO = (String) parent.getItemAtPosition(position);
					if (onMediosPagoListener != null) {
						onMediosPagoListener.onDivisaSelect();
					}
				} else {
					MEDIOPAGO = (String) parent.getItemAtPosition(position);
					if (onMediosPagoListener != null) {
						onMediosPagoListener.onMedioPagoSelect(MEDIOPAGO);
					}
				}
			}
		});

		// The grid is added to the container first, and its cells only appear once the adapter is
		// attached.
		view.addView(gridMediosPago);
		gridMediosPago.setAdapter(this.mediospagoAdapter);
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
				// A fling counts only if it drifts at most 250 px vertically, moves more than 120
				// px horizontally and goes faster than 200 px/s horizontally; for example, from
				// x=400 to x=250 is 150 px leftwards, a left swipe if |velocityX| > 200.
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
			// An exception from the coordinate checks or from a callback is swallowed; because
			// Retorno is set after the callback runs, such a fling reports false.
			return Retorno;
		}
	}

}
