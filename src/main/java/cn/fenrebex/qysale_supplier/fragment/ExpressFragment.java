/*
 * Shows a list of Express entries loaded as a JSON array from a remote endpoint, lets the user
 * filter it by keyword, and returns the tapped entry to the hosting activity. onViewCreated starts
 * GetExpressTask, which replaces the shared banks list and binds it to the ListView. Tapping the
 * search label filters banks through onGetDataFinsh, and the clear button restores the full list.
 * Tapping an item puts it in the result intent under SELECTED_ITEM and finishes the activity, and
 * onDestroy cancels the pending task.
 */
package cn.fenrebex.qysale_supplier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenrebex.qysale_supplier.SyncBaseFragment;
import cn.fenrebex.qysale_supplier.R;
import cn.fenrebex.qysale_supplier.model.Express;
import cn.fenrebex.qysale_supplier.model.ResourceMaker;

import com.velreren.data.tools.HttpTools;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpressFragment extends BaseFragment implements SyncBaseFragment {
	/**
	 * Extra key under which sendResult stores the chosen Express in the result intent.
	 */
	public static final String SELECTED_ITEM = "selectedItem";
	private TextView tvSearch;
	private EditText etSearch;
	private ImageButton ibClear;
	private ListView listBank;

	/**
	 * Full unfiltered list. It starts empty and is replaced as a whole by GetExpressTask, so
	 * filtering before the load finishes shows nothing new.
	 */
	ArrayList<Express> banks = new ArrayList<Express>();

	private GetExpressTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fr_bank, container, false);
		tvSearch = (TextView) layout.findViewById(R.id.tvSearch);
		etSearch = (EditText) layout.findViewById(R.id.etSearch);
		ibClear = (ImageButton) layout.findViewById(R.id.ibClear);
		listBank = (ListView) layout.findViewById(R.id.list_bank);
		ibClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				// Rebinds the full list, because clearing the text alone would leave the last
				// filtered adapter in place.
				listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, banks));
			}
		});

		etSearch.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while there is text to clear.
				if (s.length() > 0) {
					ibClear.setVisibility(View.VISIBLE);
				} else {
					ibClear.setVisibility(View.GONE);
				}
			}
		});
		etSearch.clearFocus();

		listBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the current adapter rather than banks, because after filtering the
				// position indexes the filtered list.
				Express bank = (Express) listBank.getAdapter().getItem(position);
				sendResult(bank);
			}
		});
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (banks != null) {
					// Filtering runs only when the label is tapped, not on each text change.
					onGetDataFinsh();
				}
			}
		});
		return layout;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started here, after the views exist, so that onPostExecute can bind listBank.
		task = new GetExpressTask();
		task.execute();
	}

	public class GetExpressTask extends AsyncTask<Void, Void, String> {

		public GetExpressTask() {
			setContext_(getActivity());
			// The loading indicator appears when the task is constructed, before execute is
			// called.
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;


			try {
				// On an IOException the result becomes NET_ERROR, which onPostExecute passes to
				// getResultStatus like any other response.
				result = OkHttpTools.toString("http://api.vendor.example/Api/JsonData/Express.json", null, HttpTools.METHOD_GET);
			} catch (IOException e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// If parsing fails, banks keeps its previous value and the message shown
					// becomes the jsonError string.
					banks = ResourceMaker.parseExpress(jsonArray);
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}

			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			// The toast is shown in any case, but the list is bound only while the fragment is
			// still attached.
			if (getActivity() != null) {
				if (banks != null)
					listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, banks));
			}
			super.onPostExecute(result);
		}

	}

	private void sendResult(Express bank) {
		Intent i = new Intent();
		i.putExtra(SELECTED_ITEM, bank);
		getActivity().setResult(Activity.RESULT_OK, i);
		// Finishing the activity closes the picker, so the caller receives RESULT_OK with the
		// chosen entry.
		getActivity().finish();
	}

	public void onGetDataFinsh() {
		ArrayList<Express> searchBanks = new ArrayList<Express>();
		String keyWord = etSearch.getText().toString();
		// An empty keyword shows every entry. Otherwise String.contains does a case-sensitive
		// substring match, so "Post" matches "China Post" but not "post".
		if (banks != null && banks.size() > 0) {
			if (!keyWord.isEmpty()) {
				for (int i = 0; i < banks.size(); i++) {
					if (banks.get(i).getExpressName().contains(keyWord)) {
						searchBanks.add(banks.get(i));
					}
				}
				listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
						android.R.id.text1, searchBanks));
			} else {
				listBank.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
						android.R.id.text1, banks));
			}
		}
	}

	@Override
	public void onDestroy() {
		if (task != null) {
			// Passing true lets the running request thread be interrupted.
			task.cancel(true);
		}
		super.onDestroy();
	}
}
