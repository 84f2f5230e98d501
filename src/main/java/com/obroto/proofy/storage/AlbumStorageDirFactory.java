/*
 * Abstract source of a directory File for an album name; subclasses decide the path.
 */
package com.obroto.proofy.storage;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
