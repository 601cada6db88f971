/*
 * Shows a list of File objects as rows, each filled with an icon, name, size, permissions and
 * modification date formatted by a FileExplorer helper. Rows are reused when the list hands back a
 * view, and the adapter reads from the same list it passes to ArrayAdapter.
 */
package com.zenvatix.siobase.components.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends ArrayAdapter<File>{
	
	private LayoutInflater 				myView;
	private ArrayList<File>				listFiles;

	public FileAdapter(Context context, int textViewResourceId, ArrayList<File> files) {
		super(context, textViewResourceId, files);
		// The inflater is fetched once here and reused for every row.
		myView 		= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listFiles 	= files;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View 	view	= convertView;
		File 	file	= listFiles.get(position);
		FileExplorer fe = new FileExplorer();
		
		// A recycled row keeps its old views, so every field below is overwritten rather than
		// assumed blank.
		if (view == null)
			view = myView.inflate(R.layout.file_explorer_row, null);
		
		if (file != null) {
			
			ImageView iconFile = (ImageView)view.findViewById(R.id.icon_file);
			iconFile.setImageResource(fe.getIcon(file));
			
			TextView namefile = (TextView)view.findViewById(R.id.name_file);
			if (namefile != null) namefile.setText(file.getName());
			
			TextView size = (TextView)view.findViewById(R.id.size);
			// Only files get a size; other entries get empty text, so a reused row keeps no stale
			// size.
			if (size != null)
				if (file.isFile()) size.setText(fe.getSize(file.length()));
				else size.setText("");
			
			TextView permission = (TextView)view.findViewById(R.id.permission);
			if (permission != null){
				permission.setText(fe.getPermissions(file));
				// When pBasics.isPlus8Inch holds, the permission column is shown and the row's
				// weight sum grows from 6 to 7 to make room for it.
				if (pBasics.isPlus8Inch()){
					permission.setVisibility(View.VISIBLE);
					LinearLayout desc_file = (LinearLayout)view.findViewById(R.id.desc_file);
					desc_file.setWeightSum(7f);
				}else{
					permission.setVisibility(View.GONE);
					LinearLayout desc_file = (LinearLayout)view.findViewById(R.id.desc_file);
					desc_file.setWeightSum(6f);
				}
			}
			
			TextView modified = (TextView)view.findViewById(R.id.modified);
			if (modified != null) modified.setText(fe.getDate(file.lastModified()));
		}
		
		return view;
	}

}
