/*
 * Callback interface that receives a finished list as a raw ArrayList.
 */
package com.obdator.security.sync;

import java.util.ArrayList;

interface ListResultCallback
{
	void onListReady( ArrayList listResult );
}
