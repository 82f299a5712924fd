package com.nordavex.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Entity;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One directory entity, its fields laid out by the schema (see DirectorioListFragment). On tablets
 * it is the right two-thirds panel and waits for showDetail; on phones the entity is set first.
 */
public class DirectorioDetailFragment extends ParentFragment {
	Entity e;
	JSONArray schema;
	ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.directorio_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = new ImageLoader(act.getApplicationContext());
		module = State.DIRECTORIO;
		layoutId = R.id.directorydetail;
		View ll = act.findViewById(layoutId);
		// Tablets: two-thirds wide with a one-third left margin, sliding in from the two-thirds mark.
		if (config.smallestScreenWidthDp >= 600) {
			fromX = width - width / 3;
			ll.getLayoutParams().width = width - width / 3;
			ll.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, act));
			((RelativeLayout.LayoutParams) ll.getLayoutParams()).setMargins(width / 3, 0, 0, 0);
		} else {
			fromX = width;
			ll.getLayoutParams().width = width;
		}
		toX = fromY = toY = 0;
		showDetail(e);

		if (act.doAnimations) {
			TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			ll.startAnimation(slide);
		}
	}

	/**
	 * Fills the panel from the entity and keeps it as the current one. A null entity leaves the
	 * panel empty, keeping its space.
	 */
	public void showDetail(Entity entity) {
		e = entity;
		View layout = act.findViewById(R.id.detailDirectoryLayout);
		if (e == null) {
			layout.setVisibility(View.INVISIBLE);
			return;
		}
		JSONObject json = e.getJSON();
		ArrayList<String[]> campos = DirectorioListFragment.campos(schema, json);
		((TextView) act.findViewById(R.id.detailTitleDirectory)).setText(campos.size() > 0 ? DirectorioListFragment.valor(json, campos.get(0)[0]) : "");
		((TextView) act.findViewById(R.id.detailSubTitleDirectory)).setText(campos.size() > 1 ? DirectorioListFragment.valor(json, campos.get(1)[0]) : "");
		// The other fields go below as label and value; empty ones are left out. The content view
		// links e-mails, phones and web addresses (autoLink).
		StringBuilder texto = new StringBuilder();
		for (int i = 2; i < campos.size(); i++) {
			String valor = DirectorioListFragment.valor(json, campos.get(i)[0]);
			if (!valor.equals(""))
				texto.append("<b>").append(TextUtils.htmlEncode(campos.get(i)[1])).append("</b><br/>").append(TextUtils.htmlEncode(valor).replace("\n", "<br/>")).append("<br/><br/>");
		}
		((TextView) act.findViewById(R.id.detailDirectoryContent)).setText(Html.fromHtml(texto.toString()));
		ImageView image = (ImageView) act.findViewById(R.id.detailImageDirectory);
		String url = DirectorioListFragment.imagen(schema, json);
		if (url.equals(""))
			image.setVisibility(View.GONE);
		else {
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(url, act, image);
		}
		layout.setVisibility(View.VISIBLE);
	}

	public Entity getEntity() {
		return e;
	}

	public void setEntity(Entity e) {
		this.e = e;
	}

	public JSONArray getSchema() {
		return schema;
	}

	public void setSchema(JSONArray schema) {
		this.schema = schema;
	}
}
