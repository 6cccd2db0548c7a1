// Stand-in for androidx.databinding.library.baseAdapters.BR of the data-binding adapters library
// (not served here). Only the catch-all id.
package androidx.databinding.library.baseAdapters;

public class BR {
    public static final int _all = 0;
}
