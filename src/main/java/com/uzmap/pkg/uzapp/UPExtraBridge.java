package com.uzmap.pkg.uzapp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.uzmap.pkg.uzcore.external.MessageHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The manifest receiver passes every intent to ExtraBridgeDispatcher. The nested receiver handles
 * a single Download Manager task.
 */
public class UPExtraBridge extends BroadcastReceiver {

	public static class DownloadTask {

	    /**
	     * The identifier for the task within the Download Manager.
	     */
	    public long downloadId;

	    /**
	     * Whether the receiver should still handle broadcasts for the task.
	     */
	    public boolean active;
	    
	    public DownloadManager downloadManager;
	}	
	
	public static class DownloadReceiver extends BroadcastReceiver {

	    
	    private final DownloadTask task;

	    public DownloadReceiver(final DownloadTask task) {
	        super();
	        this.task = task;
	    }

	    /**
	     * Called when a broadcast is delivered.
	     *
	     * @param context
	     *            The Context in which the receiver is running.
	     * @param intent
	     *            The Intent being received.
	     */
	    @Override
	    public void onReceive(final Context context, final Intent intent) {

	        final String action = intent.getAction();

	        if (!task.active) {
	            // Task is no longer active, so ignore any intents
	            return;
	        }

	        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

	        	DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(task.downloadId);
				Cursor cur = task.downloadManager.query(query);
				String fileUri = null;  
				String mimeType = null;
				if (cur.moveToFirst()) {  
					fileUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					mimeType = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
					int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)); 
					// On failure it shows a message, unregisters and returns.
					if (status == DownloadManager.STATUS_FAILED) {  
						MessageHelper.showMessage("附件下载失败...");
						cur.close();
						context.unregisterReceiver(this);
						return;
					}
				} 
				cur.close();
				// Nothing opens when no row matches the id, or when the row lacks a local URI or a
				// media type.
				if (fileUri != null && mimeType != null) {
					try {
						fileUri = URLDecoder.decode(fileUri, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);  
					// Starting an activity from the application context requires a new task.
					viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					DataProvider.setIntentData(context, viewIntent, mimeType, new File(fileUri.replace("file://", "")), false);
					try {  
						// The receiver unregisters before the viewer starts, so it goes even when
						// startActivity throws.
						context.unregisterReceiver(this);
						context.getApplicationContext().startActivity(viewIntent);
					} catch (Exception e) {  
						e.printStackTrace();   
					}					
				}
	        }
	    }
	}
		
	/**
	 * It also listens for notification-click and view-downloads actions, though onReceive acts
	 * only on completion.
	 */
	public static void register(Context context, DownloadTask task) {
		DownloadReceiver receiver = new DownloadReceiver(task);
		IntentFilter totalFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        totalFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        totalFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		context.registerReceiver(receiver, totalFilter);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ExtraBridgeDispatcher.getInstance().dispatch(context, intent);
	}

}
