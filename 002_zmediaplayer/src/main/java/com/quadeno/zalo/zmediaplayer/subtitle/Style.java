package com.quadeno.zalo.zmediaplayer.subtitle;

/**
 * Has no fields or behavior; a Caption refers to one as its style.
 */
public class Style {

}
