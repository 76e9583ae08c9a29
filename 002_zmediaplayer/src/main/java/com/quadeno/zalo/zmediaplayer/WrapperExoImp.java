/*
 * Declares an empty package-private class with no members.
 */
package com.quadeno.zalo.zmediaplayer;

class WrapperExoImp {
}
