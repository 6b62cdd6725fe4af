/*
 * Content provider that lets other apps read app files through content URIs it grants, with static
 * helpers that build those URIs and fill view intents. From Android N, files are addressed through
 * the package's ".upms" authority and a FileUriResolver from FileProviderUtil; earlier versions
 * use plain file URIs. Every file operation resolves the URI through the resolver set in
 * attachInfo. Reads report name and size, opening honours the requested mode, and delete removes
 * the file. Inserts and updates always throw.
 */
package com.uzmap.pkg.uzapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.uzmap.pkg.uzcore.provider.FileProviderUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class DataProvider extends ContentProvider{
	
	private static final String[] DEFAULT_PROJECTION = FileProviderUtil.DEFAULT_COLUMNS;
	
	public static Uri getUriForFile(Context context, File file) {
		// From N, the content URI under the package authority is used; older versions keep the
		// plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return getUriFor(context, file);
		}
		return Uri.fromFile(file);
	}
	
	public static Uri getUriForFile(Context context, String authority, File file) {
		FileUriResolver resolver = FileProviderUtil.getResolver(context, authority);
		return resolver.toUri(file);
	}
	
	/**
	 * For package com.example.app the authority is com.example.app.upms.
	 */
	public static String getAuthority(Context context) {
		return context.getPackageName() + ".upms";
	}

	/**
	 * Only the N-and-later branch adds grant flags, so the receiving app can open the content URI.
	 * Read is always granted, and write only when writeable is true.
	 */
	public static void setIntentData(Context context, Intent intent, String mimeType, File file, boolean writeable){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri uri = getUriForFile(context, file);
			intent.setDataAndType(uri, mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (writeable) {
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			return;
		}
		intent.setDataAndType(Uri.fromFile(file), mimeType);
	}
	
	public static Uri getUriFor(Context context, File file) {
		return getUriForFile(context, getAuthority(context), file);
	}
	
	/**
	 * Stays null until attachInfo runs, and every query, type, open and delete call dereferences
	 * it.
	 */
	private FileUriResolver fileResolver;

	
	public interface FileUriResolver {
		Uri toUri(File file);
		
		File toFile(Uri uri);
	}	
	
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		super.attachInfo(context, info);

		// Both checks throw SecurityException after super.attachInfo, leaving fileResolver unset,
		// so the provider runs only when it is private and grants URI permissions.
		if (info.exported) {
			throw new SecurityException("Provider must not be exported");
		}
		if (!info.grantUriPermissions) {
			throw new SecurityException("Provider must grant uri permissions");
		}
		fileResolver = FileProviderUtil.getResolver(context, info.authority);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		File file = fileResolver.toFile(uri);
		// Returns the deleted row count: 1 if the file was removed, 0 otherwise.
		return file.delete() ? 1 : 0;
	}
	@Override
	public String getType(Uri uri) {
		File file = fileResolver.toFile(uri);
		// The extension is taken after the last dot: report.pdf gives pdf. A name without a dot,
		// or an unknown extension, falls back to application/octet-stream.
		int lastDot = file.getName().lastIndexOf('.');
		if (lastDot >= 0) {
			String extension = file.getName().substring(lastDot + 1);
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mime != null) {
				return mime;
			}
		}
		return "application/octet-stream";
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}
	@Override
	public boolean onCreate() {
		return true;
	}
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = fileResolver.toFile(uri);
		return ParcelFileDescriptor.open(file, FileProviderUtil.parseMode(mode));
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		File file = fileResolver.toFile(uri);
		// A null projection asks for the default columns.
		if (projection == null) {
			projection = DEFAULT_PROJECTION;
		}
		String[] cols = new String[projection.length];
		Object[] values = new Object[projection.length];
		int i = 0;
		// Only display name and size are recognised. Other columns are dropped, so the projection
		// {_display_name, foo, _size} yields two columns.
		for (String col : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(col)) {
				cols[i] = OpenableColumns.DISPLAY_NAME;
				values[i++] = file.getName();
			} else if (OpenableColumns.SIZE.equals(col)) {
				cols[i] = OpenableColumns.SIZE;
				values[i++] = file.length();
			}
		}
		// Trims both arrays to the i matched columns so the cursor has no empty slots.
		cols = FileProviderUtil.copyOf(cols, i);
		values = FileProviderUtil.copyOf(values, i);
		// One row, since each URI maps to a single file.
		final MatrixCursor cursor = new MatrixCursor(cols, 1);
		cursor.addRow(values);
		return cursor;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}
	
}
