/*
 * Binds FileListData items to recycled list cells that show a title, a user, a count and a
 * thumbnail. Rows the user owns get a delete button. After a yes/no dialog, that button drops the
 * row from the adapter and then deletes the document and its image through MyGoogleApi, on a
 * separate thread, using the row's own token. Thumbnails come from the shared ImageCache when
 * present. Otherwise the default bitmap is shown and a DownloadImageTask is started for the image
 * URL.
 */
package com.ralriro.virtualblock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileListData> {
	/**
	 * Kept for the dialogs, strings and background deletes that row callbacks create long after
	 * getView returns.
	 */
	private Context context_;
	private LayoutInflater layoutInflater_;
	
	public FileListAdapter(Context context, int textViewResourceId, List<FileListData> objects) {
		super(context, textViewResourceId, objects);
		context_ = context;
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        FileListData item = getItem(position);
        
        // Cells are recycled: a non-null convertView still holds views filled for an earlier
        // position, so every view below is reset for this item.
        if (convertView == null) {
            convertView = layoutInflater_.inflate(R.layout.file_listcell, null);
        }
        
        TextView title = (TextView)convertView.findViewById(R.id.cell_title);
        title.setText(item.getTitle());
        
        TextView user = (TextView)convertView.findViewById(R.id.cell_user);
        user.setText(item.getUser());
        
        TextView count = (TextView)convertView.findViewById(R.id.cell_count);
        count.setText(String.valueOf(item.getCount()));
        
        ImageButton delete_button = (ImageButton)convertView.findViewById(R.id.delete_button);
        // A focusable child in a list row keeps the row itself from taking item clicks, so the
        // button gives up focus.
        delete_button.setFocusable(false);
        if ( item.getOwner() ) {
	        delete_button.setVisibility(View.VISIBLE);
	        // The item travels in the view's tag, so the listener reads the entry this cell was
	        // last bound to.
	        delete_button.setTag(getItem(position));
	        delete_button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	final FileListData item = (FileListData)v.getTag();
	            	
	                String msg = context_.getString(R.string.dialog_mes_delete)+"\n'"+item.getTitle()+"'";
	                new AlertDialog.Builder(context_)
	                    .setMessage(msg)
	                    .setPositiveButton(context_.getString(R.string.yes), new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface _dialog, int whichButton) {
	                        	// The row leaves the list at once. The remote deletes then run off
	                        	// the UI thread, where network calls are allowed, and no result
	                        	// comes back from them.
	                        	remove(item);
	                        	new Thread(new Runnable() {
									@Override
									public void run() {
			                        	MyGoogleApi google_api = new MyGoogleApi(context_.getString(R.string.app_name), item.getToken());
		                 				google_api.deleteDocument(item.getId());
		                 				google_api.deleteDocument(item.getImageId());
									}
		                        }).start();
	                        }
	                    })
	                    .setNegativeButton(context_.getString(R.string.no), null)
	                    .create()
	                    .show();
	            }
	        });
        }
        else {
        	// Needed on recycled cells, which may still show the button from an owner row.
        	delete_button.setVisibility(View.GONE);
        }
        
        ImageView image = (ImageView)convertView.findViewById(R.id.cell_image);
        // The URL tag records which image this recycled view currently belongs to.
        image.setTag(item.getImageUrl());
        Bitmap cache_image = ImageCache.getImage(item.getImageUrl());
        if ( cache_image != null ) {
        	image.setImageBitmap(cache_image);
        }
        else {
        	// The default bitmap replaces whatever a recycled cell showed until a downloaded image
        	// is set.
        	image.setImageBitmap(item.getImageDef());
        	try {
				DownloadImageTask task = new DownloadImageTask(image, context_);
				task.execute(item.getImageUrl());
			} catch (Exception e) {
			}
        }
        
        return convertView;
	}
}
