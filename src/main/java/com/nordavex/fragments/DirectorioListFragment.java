package com.nordavex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.data.Entity;
import com.nordavex.data.State;
import com.nordavex.images.ImageLoader;
import com.nordavex.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entities of one directory category, filtered by the search box. On tablets it is the left
 * third, beside DirectorioDetailFragment.
 *
 * The schema describes the entity fields in display order, e.g.
 * [{"name":"nombre","label":"Nombre","type":"text"},{"name":"foto","label":"Foto","type":"image"}]:
 * the first two non-image fields are the title and subtitle, the first "image" field the picture.
 */
public class DirectorioListFragment extends ParentFragment {

	int category_id;
	JSONArray entities = new JSONArray();
	public JSONArray schema = new JSONArray();
	ArrayList<Entity> todas, lista;
	ListView lv;
	EntityAdapter mAdapter;
	ImageLoader imageLoader;
	Entity selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.directorio_list_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		module = State.DIRECTORIO;
		layoutId = R.id.directorylist;
		boolean tablet = config.smallestScreenWidthDp >= 600;
		// Tablets slide the list in from the left by its third; phones from the right edge.
		fromX = tablet ? -(width / 3) : width;
		toX = fromY = toY = 0;
		imageLoader = new ImageLoader(act.getApplicationContext());

		View rl = act.findViewById(layoutId);
		if (tablet) {
			rl.getLayoutParams().width = width / 3;
			rl.getLayoutParams().height = (int) (gridS - Utils.convertDpToPixel(50, act));
		} else
			rl.getLayoutParams().width = width;

		todas = new ArrayList<Entity>();
		for (int i = 0; i < entities.length(); i++)
			if (entities.optJSONObject(i) != null)
				todas.add(new Entity(entities.optJSONObject(i)));
		lista = new ArrayList<Entity>(todas);
		mAdapter = new EntityAdapter();
		lv = (ListView) act.findViewById(R.id.listaDirectorio);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(lista.get(position));
			}
		});
		((EditText) act.findViewById(R.id.buscadorDirectorio)).addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the entities whose title or subtitle contains the text, ignoring case.
				String texto = s.toString().toLowerCase();
				lista.clear();
				for (Entity e : todas) {
					JSONObject json = e.getJSON();
					ArrayList<String[]> campos = campos(schema, json);
					String titulos = (campos.size() > 0 ? valor(json, campos.get(0)[0]) : "") + " " + (campos.size() > 1 ? valor(json, campos.get(1)[0]) : "");
					if (titulos.toLowerCase().contains(texto))
						lista.add(e);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		if (todas.isEmpty()) {
			contentListener.emptyFragment();
			return;
		}
		// On tablets the detail beside the list starts on the first entity.
		if (tablet)
			select(todas.get(0));

		if (act.doAnimations) {
			TranslateAnimation slide = new TranslateAnimation(fromX, toX, fromY, toY);
			slide.setDuration(AppInfo.animation_duration);
			slide.setFillAfter(true);
			rl.startAnimation(slide);
			slide.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					contentListener.onHiddenFragments(module, true);
				}
			});
		}
	}

	/**
	 * Opens the entity: a new screen on phones, the detail panel on tablets, where the row stays
	 * highlighted.
	 */
	private void select(Entity e) {
		if (config.smallestScreenWidthDp >= 600) {
			if (selected != null)
				selected.setChecked(false);
			e.setChecked(true);
			selected = e;
			mAdapter.notifyDataSetChanged();
		}
		contentListener.seeEntityDetail(e, schema);
	}

	/**
	 * The entity's text fields as {name, label} in schema order. Without a schema (the phone detail
	 * does not get it back after recreation) every key is shown under its own name.
	 */
	static ArrayList<String[]> campos(JSONArray schema, JSONObject entity) {
		ArrayList<String[]> campos = new ArrayList<String[]>();
		if (schema != null && schema.length() > 0) {
			for (int i = 0; i < schema.length(); i++) {
				JSONObject f = schema.optJSONObject(i);
				if (f != null && !f.optString("type").equals("image"))
					campos.add(new String[]{f.optString("name"), f.optString("label", f.optString("name"))});
			}
		} else {
			Iterator<String> keys = entity.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				campos.add(new String[]{key, key});
			}
		}
		return campos;
	}

	/**
	 * URL of the entity's picture, the first schema field of type "image", or "" for none.
	 */
	static String imagen(JSONArray schema, JSONObject entity) {
		for (int i = 0; schema != null && i < schema.length(); i++) {
			JSONObject f = schema.optJSONObject(i);
			if (f != null && f.optString("type").equals("image"))
				return valor(entity, f.optString("name"));
		}
		return "";
	}

	/**
	 * A missing field and a JSON null both give "".
	 */
	static String valor(JSONObject entity, String name) {
		return entity.isNull(name) ? "" : entity.optString(name);
	}

	private class EntityAdapter extends BaseAdapter {
		public int getCount() {
			return lista.size();
		}

		public Object getItem(int position) {
			return lista.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null)
				vi = act.getLayoutInflater().inflate(R.layout.directorio_item, parent, false);
			Entity e = lista.get(position);
			JSONObject json = e.getJSON();
			ArrayList<String[]> campos = campos(schema, json);
			((TextView) vi.findViewById(R.id.titleDirectory)).setText(campos.size() > 0 ? valor(json, campos.get(0)[0]) : "");
			TextView subtitle = (TextView) vi.findViewById(R.id.subtitleDirectory);
			subtitle.setText(campos.size() > 1 ? valor(json, campos.get(1)[0]) : "");
			subtitle.setVisibility(subtitle.getText().length() == 0 ? View.GONE : View.VISIBLE);
			// Rows are recycled, so the picture is hidden or shown on every call.
			ImageView image = (ImageView) vi.findViewById(R.id.directoryImage);
			String url = imagen(schema, json);
			if (url.equals(""))
				image.setVisibility(View.GONE);
			else {
				image.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(url, act, image);
			}
			vi.findViewById(R.id.layoutDirectoryItem).setBackgroundColor(e.getChecked() ? Color.parseColor("#e0e0e0") : Color.TRANSPARENT);
			return vi;
		}
	}

	public void setIdentifier(int categoryId, JSONArray entities, JSONArray schema) {
		this.category_id = categoryId;
		this.entities = entities;
		this.schema = schema;
	}

	public JSONArray getEntities() {
		return entities;
	}

	public int getCategory_id() {
		return category_id;
	}
}
