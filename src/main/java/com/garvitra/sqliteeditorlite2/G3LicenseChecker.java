/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.garvitra.sqliteeditorlite2;

class G3LicenseChecker {

	public G3LicenseChecker() {
	}

}
