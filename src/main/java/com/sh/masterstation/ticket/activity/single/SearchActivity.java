/*
 * Loads all places from the asset file once in init, then keeps the list showing only those whose
 * name or province contains the filter text. Three hot-pick views show the first places of the
 * file. A tap on a hot pick or on a row goes through select, which saves the place and closes the
 * screen.
 */
package com.sh.masterstation.ticket.activity.single;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.model.SortModel;
import com.sh.masterstation.ticket.util.SharedUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists the places shipped in assets/places.txt (one "name,province,f" per line). A tapped place is
 * stored as SortModel JSON under the preference named by the SHARE_TAG extra, and the screen
 * closes; the titleName extra is the title.
 */
public class SearchActivity extends BaseActivity {
	private final ArrayList<SortModel> places = new ArrayList<SortModel>();
	/**
	 * Matches the adapter row for row, so a list position indexes this list; filter rebuilds both
	 * together.
	 */
	private final ArrayList<SortModel> shown = new ArrayList<SortModel>();
	private ArrayAdapter<String> adapter;
	private String shareTag;

	@Override
	protected void init() {
		super.init();
		shareTag = getIntent().getStringExtra("SHARE_TAG");
		mBack.setVisibility(View.VISIBLE);
		setTitle(getIntent().getStringExtra("titleName"));
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("places.txt"), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				// Lines without exactly three fields are skipped; split drops trailing empty
				// fields, so "name,province," gives two and is skipped too.
				String[] a = line.split(",");
				if (a.length == 3) {
					SortModel m = new SortModel();
					m.setR(a[0]);
					m.setP(a[1]);
					m.setF(a[2]);
					places.add(m);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first places of the file are offered as hot picks.
		int[] hot = {R.id.app_txt_search_hot1, R.id.app_txt_search_hot2, R.id.app_txt_search_hot3};
		// With fewer than three places, the extra hot views keep their layout text and get no
		// listener.
		for (int i = 0; i < hot.length && i < places.size(); i++) {
			TextView t = (TextView) findViewById(hot[i]);
			t.setText(places.get(i).getR());
			t.setTag(places.get(i));
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select((SortModel) v.getTag());
				}
			});
		}

		ListView list = (ListView) findViewById(R.id.country_lvcountry);
		adapter = new ArrayAdapter<String>(this, R.layout.item, R.id.text, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(shown.get(position));
			}
		});
		((EditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
		// An empty text is contained in every string, so this first call shows all places.
		filter("");
	}

	/** Shows the places whose name or province contains the text. */
	void filter(String text) {
		shown.clear();
		adapter.clear();
		for (SortModel m : places) {
			// Plain case-sensitive substring match.
			if (m.getR().contains(text) || m.getP().contains(text)) {
				shown.add(m);
				adapter.add(m.getR());
			}
		}
	}

	void select(SortModel m) {
		// Stores the place's JSON under the key from SHARE_TAG; no activity result is set.
		SharedUtil.setSharedPreferences(this, shareTag, m.getJsonStr());
		finish();
	}
}
