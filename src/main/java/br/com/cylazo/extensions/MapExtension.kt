/*
 * Copies every map entry into a new Bundle as a string value.
 */
package br.com.cylazo.extensions

import android.os.Bundle

fun Map<String, String>.toBundle() = Bundle().apply {
    for (key in keys) {
        putString(key, this@toBundle[key])
    }
}
