/*
 * Callback for ScanManager.walkPath, called once for each regular file found during the walk.
 */
package com.obdator.engine;

import java.io.File;

interface FileVisitor {

	abstract void visitFile(File file);
}
