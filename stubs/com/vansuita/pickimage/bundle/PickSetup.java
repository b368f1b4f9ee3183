// Stand-in for the image picker library (not served here): the picker's setup, default only.
package com.vansuita.pickimage.bundle;

public class PickSetup {
}
