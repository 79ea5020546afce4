// Stand-in for Mintegral's Campaign: a type only; the stand-in handler never loads one.
package com.mintegral.msdk.out;

public class Campaign {
}
