package com.obdator.security.sync;

import java.util.ArrayList;

/**
 * Callback interface through which a list of paths is delivered once it is ready.
 */
interface PathListCallback
{
	void onPathsReady( ArrayList paths );
}
