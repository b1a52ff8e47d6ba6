/*
 * Thread subclass whose start only defers to Thread.start; it has no run override.
 */
package com.garvitra.sqliteeditorlite2;

class InfoWriter extends Thread
{
	@Override
	public void start()
	{
		super.start();
	}
}
