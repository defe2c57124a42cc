/*
 * Lets the user walk the external-storage tree and pick a folder, then hands that folder's path
 * back to the caller through the activity result. showDir is the single place that changes what is
 * shown: it sets current, the path label, the rows list and the adapter together, so these always
 * describe the same folder. Taps go back through rows to choose the next folder. Confirm reads
 * current and Cancel finishes with no result set.
 */
package com.calrovan.xiyou;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Folder picker. Starts at external storage; tapping a folder opens it, the first row goes up
 * unless the root is shown. Confirm returns the shown folder as extra "file".
 */
public class MyFileManager extends ListActivity {
	private File root;
	private File current;
	/**
	 * Runs parallel to the adapter items: rows.get(i) is the File behind list position i. When a
	 * parent row is present it sits at index 0, so every position lines up with its entry here.
	 */
	private ArrayList<File> rows = new ArrayList<File>();
	private TextView mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileselect);
		mPath = (TextView) findViewById(R.id.mPath);
		// Fixed once as the upper limit of browsing; showDir compares against it to decide whether
		// a parent row is offered.
		root = Environment.getExternalStorageDirectory();
		((Button) findViewById(R.id.buttonConfirm))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent data = new Intent();
						// Returns the folder being shown, not a tapped row, because tapping a
						// folder has already made it current. If the user never moves, this is
						// root.
						data.putExtra("file", current.getPath());
						setResult(RESULT_OK, data);
						finish();
					}
				});
		((Button) findViewById(R.id.buttonCancle))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Must run after mPath is found, since showDir writes the path label straight away.
		showDir(root);
	}

	private void showDir(File dir) {
		current = dir;
		mPath.setText(dir.getPath());
		// Cleared before refilling so stale entries from the previous folder cannot shift the
		// positions.
		rows.clear();
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// At root no ".." row is added, so the user can never climb above external storage.
		if (!dir.equals(root)) {
			rows.add(dir.getParentFile());
			items.add(row("..", R.drawable.folder));
		}
		// listFiles returns null for an unreadable folder; the list then shows only the ".." row,
		// so the user can still go back.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				rows.add(f);
				items.add(row(f.getName(), f.isDirectory() ? R.drawable.folder
						: R.drawable.doc));
			}
		}
		setListAdapter(new SimpleAdapter(this, items, R.layout.file_row,
				new String[] { "icon", "text" }, new int[] { R.id.icon,
						R.id.text }));
	}

	/**
	 * Keys must match the from array given to SimpleAdapter, because the adapter binds views by
	 * these names.
	 */
	private Map<String, Object> row(String text, int icon) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", icon);
		map.put("text", text);
		return map;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = rows.get(position);
		// Plain files are shown but ignored on tap, so only folders can become current. For
		// example, with root holding photos/2026, tapping photos shows ".." and 2026, two rows.
		if (f.isDirectory())
			showDir(f);
	}
}
