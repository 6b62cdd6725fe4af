/*
 * Sets up, under a root folder, an app folder named by AppConfig's app id. It writes that folder's
 * app.properties with the cloud key and runs a MamServer on MamServer.PORT to serve the root.
 * Increments are files kept under inc/<n>/ in the same folder.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.uzapp.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mam.MamServer;

/**
 * Test data for the MAM stand-in (stubs/mam) on the port compile.Properties names.
 */
public final class MamStubs {

	/** Starts the stand-in on a fresh data folder that holds this app with the given properties. */
	public static MamServer start(File root, String properties) throws IOException {
		File app = appDir(root);
		app.mkdirs();
		// The key line comes first, followed by the caller's properties, which may be empty.
		write(new File(app, "app.properties"), "key=" + AppConfig.getCloudKey() + "\n" + properties);
		MamServer server = new MamServer(root, MamServer.PORT);
		server.start();
		return server;
	}

	public static File appDir(File root) {
		return new File(root, AppConfig.getAppId());
	}

	/** Adds a file to increment n of this app. */
	public static void increment(File root, int n, String path, String content) throws IOException {
		write(new File(appDir(root), "inc/" + n + "/" + path), content);
	}

	public static void write(File f, String content) throws IOException {
		// Parent folders are made first, so nested paths like inc/2/js/app.js can be written in
		// one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	public static List<String> lines(File f) {
		try {
			// A missing file reads as no lines, so await can poll a log before the server has
			// created it.
			return f.isFile() ? Files.readAllLines(f.toPath()) : new ArrayList<String>();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
