/**
 * Makes the types in this package non-null by default under JSpecify.
 */
@NullMarked
package com.bravetor.audiomockdecoder;

import org.jspecify.annotations.NullMarked;
