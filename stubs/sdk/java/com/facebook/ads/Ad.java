// Stand-in for Facebook Audience Network's Ad: the type every ad object has.
package com.facebook.ads;

public interface Ad {
}
