// Stand-in for com.google.android.gms.location.places.AutocompleteFilter of the old Places SDK
// (play-services-places, no longer served). The app only passes it around as a type; the
// autocomplete itself goes to the Places web API over HTTP.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
