/*
 * Three age groups for images: today, yesterday, older.
 */
package com.obroto.proofy.gallerygrid;

enum ImageTimeZone {
    zoneToday,
    zoneYesterday,
    zoneOlder
}
