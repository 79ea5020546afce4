// Stand-in for Mintegral's Frame: a type only; the stand-in handler never loads one.
package com.mintegral.msdk.out;

public class Frame {
}
