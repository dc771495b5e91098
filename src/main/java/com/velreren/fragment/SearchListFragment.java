/*
 * Dialog fragment that shows a string-array resource as a single-choice list with a search box
 * that filters it. It pre-checks the entry that contains the caller's selection and, on tap,
 * returns the full entry to the target fragment. newInstance stores the array id and the selection
 * in the arguments that onCreateView reads. Each row shows only the text before the first ';' of
 * its entry, while the full string is kept in the row's tag and returned.
 */
package com.velreren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;

public class SearchListFragment extends BaseDialogFragment {

    public static final String SELECTED_ITEM = "selectedItem";
    private static final String ARRAY_RES_ID = "arrayResId";

    /**
     * Stores the array resource id and the pre-selected text as arguments for onCreateView.
     */
    public static SearchListFragment newInstance(int arrayResId, String selectedItem) {
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putInt(ARRAY_RES_ID, arrayResId);
        args.putString(SELECTED_ITEM, selectedItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dfr_search_list, container, false);
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        final ListView listView = (ListView) layout.findViewById(R.id.listView);

        toolbar.inflateMenu(R.menu.search_view);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.searchViewLayout);
        MenuItemCompat.expandActionView(menuItem);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        searchView.setIconified(false);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
        // Submitting and typing both apply the same filter, so the list updates on every
        // keystroke, and an empty query clears the filter to show every entry. Returning false
        // leaves default handling to the SearchView.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                if (PControler2.isEmpty(newText)) {
                    listView.clearTextFilter();
                } else {
                    listView.setFilterText(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (PControler2.isEmpty(newText)) {
                    listView.clearTextFilter();
                } else {
                    listView.setFilterText(newText);
                }
                return false;
            }
        });
        searchView.clearFocus();

        // Fetch arguments from bundle

        Bundle args = getArguments();
        int arrayResId = args.getInt(ARRAY_RES_ID);
        String selectedItem = args.getString(SELECTED_ITEM);

        String[] strings = getResources().getStringArray(arrayResId);
        // The first entry that contains the selection as a substring wins, not an exact match; if
        // none contains it, item 0 is checked.
        int checkedItem = 0;
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].contains(selectedItem)) {
                checkedItem = i;
                break;
            }
        }

        // Shown in place of the rows when the filter leaves none.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.noSearchResult);
        listView.setEmptyView(textView);

        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice,
                android.R.id.text1, strings) {

            /*
             *  只显示分号前的文字，完整内容存入tag
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The tag is set before the text is shortened, so it keeps the full entry. A
                // recycled view is tagged again from the adapter's full item text on every call.
                CheckedTextView checkedTextView = (CheckedTextView) super.getView(position, convertView, parent);
                checkedTextView.setTag(checkedTextView.getText());//在"买单"中需要传回"1316.2169.64.4;买单"形式
                checkedTextView.setText(checkedTextView.getText().toString().split(";")[0]);//仅显示"买单"
                return checkedTextView;
            }
        });

        // Positions here refer to the unfiltered list, since no filter has been applied yet.
        listView.setItemChecked(checkedItem, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The toast shows the visible label, while sendResult gets the full string from
                // the tag.
                PControler2.makeToast(getActivity(),
                        getString(R.string.haveSelected_) + ((TextView) v).getText().toString(), Toast.LENGTH_LONG);

                // Return result to target fragment
                sendResult(v.getTag().toString());
                // Exceptions from dismiss are swallowed because the result has already been
                // delivered.
                try {
                    dismiss();
                } catch (Exception e) {
                }
            }
        });

        return layout;
    }

    // Send result to target fragment
    private void sendResult(String selectedItem) {
        // Without a target fragment the result is dropped. Otherwise onActivityResult is called
        // directly with the target request code, RESULT_OK and the full entry under SELECTED_ITEM.
        if (getTargetFragment() != null) {
            Intent i = new Intent();
            i.putExtra(SELECTED_ITEM, selectedItem);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
        }
    }

}
