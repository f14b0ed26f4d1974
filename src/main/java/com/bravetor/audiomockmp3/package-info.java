/**
 * Treats types in this package as non-null unless marked otherwise.
 */
@NullMarked
package com.bravetor.audiomockmp3;

import org.jspecify.annotations.NullMarked;
