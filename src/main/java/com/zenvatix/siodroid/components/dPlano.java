package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.larvalabs.svgandroid.SVGParser;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;

/**
 * Plan of one zone: draws the places of tm_PuestosConsumo (cPuestosAdapter) at their stored
 * positions, or as a grid, marks each one free, occupied or locked from the open tickets of
 * cListaTicketsAdapter, and turns taps into calls on OnPlanoListener. Between BeginMoving and
 * EndMoving a tap on a place is the target of the ticket being moved.
 */
public class dPlano extends View {

	private Context mContext;
	public cListaTicketsAdapter listaticketsAdapter;
	private cPuestosAdapter puestosAdapter = null;

	public Activity ParentActivity;

	/**
	 * Any zone different from this starting value makes the first SetZona call refresh.
	 */
	private String zona = "*erieq";

	/** true: places as a grid in code order; false: places at their XPOS/YPOS on the plan. */
	private boolean rejillaView = false;

	private boolean moving = false;

	/** Where each place of puestosAdapter was last drawn, by position; null for the floor. */
	private RectF[] placeRects = new RectF[0];

	private final SparseArray<Picture> pictures = new SparseArray<Picture>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	OnPlanoListener onPlanoListener = null;

	public interface OnPlanoListener {
		public void onPuestoSelect(String zona, String puesto, sdTicketCabecera cabecera);
		public void onTicketNew(String zona, String puesto, String caja);
		public void onTicketDesbloquea(String caja, Integer numticket, sdTicketCabecera cabecera);
		public void onTicketProforma(String caja, Integer numticket, sdTicketCabecera cabecera);
		public void onTicketDelete(String caja, Integer numticket, sdTicketCabecera cabecera);
		public void onTicketPreview(String caja, Integer numticket, sdTicketCabecera cabecera);
		public void onTicketRecover(String caja, Integer numticket, sdTicketCabecera cabecera);
		public void onTicketBeginMove(String caja, Integer numticket, sdTicketCabecera cabecera);
		public void onTicketEndMove(String caja, Integer numticket, String zona, String puesto, sdTicketCabecera cabecera);
	}

	/**
	 * LTAdapter must be non-null; its refreshes redraw the plan.
	 */
	public dPlano(Context context, cListaTicketsAdapter LTAdapter) {
		super(context);
		mContext = context;
		setFocusable(true);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		listaticketsAdapter = LTAdapter;
		listaticketsAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				dPlano.this.invalidate();
			}
			@Override
			public void onInvalidated() {
			}
		});
	}

	/**
	 * Reloads the places and tickets only when the zone changes; null is stored as "".
	 */
	public void SetZona(String ZONA) {
		if (!zona.equals(ZONA)) {
			SetZonaAndRefresh(ZONA);
		}
	}

	/**
	 * Always reloads the places of the zone and the ticket list.
	 */
	public void SetZonaAndRefresh(String ZONA) {
		if (ZONA == null)
			zona = "";
		else
			zona = ZONA;
		puestosAdapter = new cPuestosAdapter(mContext, zona);
		placeRects = new RectF[puestosAdapter.getCount()];
		listaticketsAdapter.Refresh();
		invalidate();
	}

	public void setRejillaView(boolean value) {
		rejillaView = value;
		invalidate();
	}

	public boolean getRejillaView() {
		return rejillaView;
	}

	public void BeginMoving() {
		moving = true;
		invalidate();
	}

	public void EndMoving() {
		moving = false;
		invalidate();
	}

	public void setOnPlanoListener(OnPlanoListener listener) {
		this.onPlanoListener = listener;
	}

	/**
	 * The open ticket on a place of the current zone, or null when the place is free.
	 */
	private sdTicketCabecera getTicketPuesto(String puesto) {
		for (int i = 1; i < listaticketsAdapter.getCount(); i++) {
			sdTicketCabecera TC = (sdTicketCabecera) listaticketsAdapter.getItem(i);
			if (TC != null && pBasics.isEquals(TC.getZona(), zona) && pBasics.isEquals(TC.getPuesto(), puesto))
				return TC;
		}
		return null;
	}

	private Picture getPicture(int resource) {
		Picture P = pictures.get(resource);
		if (P == null) {
			P = SVGParser.getSVGFromResource(getResources(), resource).getPicture();
			pictures.put(resource, P);
		}
		return P;
	}

	/**
	 * Works out placeRects: in grid mode every place except the floor and the decorations gets a
	 * cell; otherwise each keeps its stored rectangle, scaled down when the plan is larger than the
	 * view.
	 */
	private void Layout() {
		int N = puestosAdapter.getCount();
		if (placeRects.length != N) placeRects = new RectF[N];
		float density = getResources().getDisplayMetrics().density;
		if (rejillaView) {
			float cell = 110 * density;
			int columns = Math.max(1, (int) (getWidth() / cell));
			int k = 0;
			for (int i = 0; i < N; i++) {
				if (puestosAdapter.getIsFloor(i) || puestosAdapter.getIsDecorator(i)) {
					placeRects[i] = null;
					continue;
				}
				float left = (k % columns) * cell, top = (k / columns) * cell;
				placeRects[i] = new RectF(left + 5, top + 5, left + cell - 5, top + cell - 5);
				k++;
			}
		} else {
			float maxX = 1, maxY = 1;
			for (int i = 0; i < N; i++) {
				Rect R1 = puestosAdapter.getCoordinates(i);
				maxX = Math.max(maxX, R1.right);
				maxY = Math.max(maxY, R1.bottom);
			}
			float scale = 1;
			if (getWidth() > 0 && getHeight() > 0)
				scale = Math.min(1, Math.min(getWidth() / maxX, getHeight() / maxY));
			for (int i = 0; i < N; i++) {
				Rect R1 = puestosAdapter.getCoordinates(i);
				placeRects[i] = new RectF(R1.left * scale, R1.top * scale, R1.right * scale, R1.bottom * scale);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (puestosAdapter == null) return;
		Layout();
		float density = getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * density);
		for (int i = 0; i < puestosAdapter.getCount(); i++) {
			RectF RR = placeRects[i];
			if (RR == null || RR.isEmpty()) continue;
			if (puestosAdapter.getIsFloor(i)) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(235, 235, 225));
				canvas.drawRect(RR, paint);
				continue;
			}
			canvas.drawPicture(getPicture(puestosAdapter.getImage(i)), RR);
			if (puestosAdapter.getIsDecorator(i)) continue;
			sdTicketCabecera TC = getTicketPuesto(puestosAdapter.getCodigoPuesto(i));
			// Free places are left as drawn; an occupied one is tinted red, a locked one grey.
			if (TC != null) {
				paint.setStyle(Paint.Style.FILL);
				if (TC.getOwner() != null && TC.getOwner().trim().length() != 0)
					paint.setColor(Color.argb(140, 90, 90, 90));
				else
					paint.setColor(Color.argb(120, 220, 0, 0));
				canvas.drawRect(RR, paint);
			}
			if (moving) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3 * density);
				paint.setColor(Color.YELLOW);
				canvas.drawRect(RR, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			String nombre = puestosAdapter.getNombrePuesto(i);
			canvas.drawText(nombre == null ? puestosAdapter.getCodigoPuesto(i) : nombre, RR.centerX(), RR.centerY(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (puestosAdapter == null) return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Layout();
			// The topmost place under the finger wins; the floor and decorations take no taps.
			for (int i = puestosAdapter.getCount() - 1; i >= 0; i--) {
				RectF RR = placeRects[i];
				if (RR == null || puestosAdapter.getIsFloor(i) || puestosAdapter.getIsDecorator(i)) continue;
				if (RR.contains(event.getX(), event.getY())) {
					PuestoClick(i, RR);
					return true;
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * While moving, the tapped place is the target (with its ticket, if any, to merge into).
	 * Otherwise a free place starts a new ticket, an occupied one offers its ticket actions, and a
	 * locked one only unlocking.
	 */
	private void PuestoClick(int position, RectF where) {
		cCommon.ClearSIOTOAST();
		final String puesto = puestosAdapter.getCodigoPuesto(position);
		final sdTicketCabecera TT = getTicketPuesto(puesto);
		if (moving) {
			if (onPlanoListener != null) {
				if (TT != null)
					onPlanoListener.onTicketEndMove(TT.getCaja(), TT.getNumticket(), zona, puesto, TT);
				else
					onPlanoListener.onTicketEndMove("", 0, zona, puesto, null);
			}
			return;
		}
		if (onPlanoListener != null)
			onPlanoListener.onPuestoSelect(zona, puesto, TT);
		if (TT == null) {
			if (onPlanoListener != null)
				onPlanoListener.onTicketNew(zona, puesto, gsConfigData.GetConfig("CAJA", "CAJA"));
			return;
		}
		final gsActionBar ABAR = new gsActionBar(mContext);
		ABAR.setHorizontalAlign(gsActionBar.gsActionBarHorizontalAlign.Center);
		ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Windowed);
		ABAR.setParentView(this);
		if (TT.getOwner() == null || TT.getOwner().trim().length() == 0) {
			ABAR.AddAction(gsAction.CreateAction("Recuperar", cCommon.getLanguageString(R.string.Recuperar), getResources().getDrawable(R.drawable.act_add), null));
			ABAR.AddAction(gsAction.CreateAction("Previsualizar", cCommon.getLanguageString(R.string.Previsualizar), getResources().getDrawable(R.drawable.act_info), null));
			ABAR.AddAction(gsAction.CreateAction("Eliminar", cCommon.getLanguageString(R.string.Eliminar), getResources().getDrawable(R.drawable.act_cancel), null));
			ABAR.AddAction(gsAction.CreateAction("Proforma", cCommon.getLanguageString(R.string.Proforma), getResources().getDrawable(R.drawable.act_proforma), null));
			ABAR.AddAction(gsAction.CreateAction("Mover", cCommon.getLanguageString("Mover"), getResources().getDrawable(R.drawable.act_preview), null));
		} else {
			ABAR.AddAction(gsAction.CreateAction("Desbloquear", cCommon.getLanguageString(R.string.Desbloquear), getResources().getDrawable(R.drawable.act_add), null));
		}
		ABAR.setOnActionItemClickListener(new gsActionBar.OnActionItemClickListener() {
			@Override
			public void onItemClick(gsAction action) {
				if (action == null || onPlanoListener == null) return;
				String id = action.getId();
				if (pBasics.isEquals(id, "Recuperar"))
					onPlanoListener.onTicketRecover(TT.getCaja(), TT.getNumticket(), TT);
				else if (pBasics.isEquals(id, "Previsualizar"))
					onPlanoListener.onTicketPreview(TT.getCaja(), TT.getNumticket(), TT);
				else if (pBasics.isEquals(id, "Eliminar"))
					onPlanoListener.onTicketDelete(TT.getCaja(), TT.getNumticket(), TT);
				else if (pBasics.isEquals(id, "Proforma"))
					onPlanoListener.onTicketProforma(TT.getCaja(), TT.getNumticket(), TT);
				else if (pBasics.isEquals(id, "Mover"))
					onPlanoListener.onTicketBeginMove(TT.getCaja(), TT.getNumticket(), TT);
				else if (pBasics.isEquals(id, "Desbloquear"))
					onPlanoListener.onTicketDesbloquea(TT.getCaja(), TT.getNumticket(), TT);
				else
					return;
				ABAR.Hide();
			}
		});
		ABAR.CreateVisualComponent();
		ABAR.Show();
	}
}
