/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tl.tpms.protocol;

class Placeholder {
}
