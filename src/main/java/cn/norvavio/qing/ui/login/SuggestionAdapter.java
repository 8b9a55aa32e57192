/*
 * Holds the full account list and a separate list of current matches. The Filter rebuilds the
 * matches from each typed prefix, and the adapter's count, items and rows all read from the
 * matches, never from the full list.
 */
package cn.norvavio.qing.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggests the account names that begin with what has been typed, ignoring case.
 */
class SuggestionAdapter extends BaseAdapter implements Filterable {
    final WpsLoginActivity activity;
    private final Context context;
    private final ArrayList accounts;
    /**
     * Empty until the first filtering, so the dropdown starts with no rows.
     */
    private ArrayList matches = new ArrayList();
    private Filter filter;

    SuggestionAdapter(Context context, WpsLoginActivity activity, ArrayList accounts) {
        this.context = context;
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Object getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the parent's layout params.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText((String) matches.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every query.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    ArrayList found = new ArrayList();
                    // A null prefix, as when the text is cleared, yields no suggestions rather
                    // than all accounts.
                    if (prefix != null) {
                        // Both sides are lowercased with Locale.US, so matching does not vary with
                        // the device language; typing "Ma" matches both "mark" and "MARY".
                        String start = prefix.toString().toLowerCase(Locale.US);
                        for (Object account : accounts) {
                            if (((String) account).toLowerCase(Locale.US).startsWith(start)) {
                                found.add(account);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence prefix, FilterResults results) {
                    // performFiltering builds a fresh list off the UI thread; publishResults, on
                    // the UI thread, swaps it in whole.
                    matches = (ArrayList) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
