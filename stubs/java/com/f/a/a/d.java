// Replacement (stubs/) for the slide-to-close library's edge setting: the edge a swipe starts from.
package com.f.a.a;

public enum d {
    LEFT
}
