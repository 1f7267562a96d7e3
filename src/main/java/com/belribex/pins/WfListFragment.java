/*
 * Fragment showing a horizontal list of .wf poster files from the poster directory, filtered by
 * layout number and sorted newest first. initViews builds the adapter over the paths list, and
 * initData reads the arguments and fills that list. Each PosterDownloadedEvent triggers a rescan.
 * Clicks go to ItemSelectListener: a poster click passes its path, and the select button passes
 * layoutNum when the list is not empty. The EventBus registration made in onCreateView is undone
 * in onDestroyView.
 */
package com.belribex.pins;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WfListFragment extends BaseFragment {

	private List<String> paths;
	public PosterTemplateAdapter adapter;
	RecyclerView recyclerView;
	ImageView selectButton;
	private String wfUrl;
	private int layoutNum = 0;
	public ItemSelectListener listener;

	/**
	 * initData reads these arguments back under the same keys.
	 */
	public static WfListFragment newInstance(int layoutNum, String wfUrl) {
		WfListFragment wfListFragment = new WfListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("layoutNum", layoutNum);
		bundle.putString("wfUrl", wfUrl);
		wfListFragment.setArguments(bundle);
		return wfListFragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.b9, container, false);
		// initViews must run before initData, because the scan writes adapter.selectedPosition and
		// the refresh fills paths.
		initViews(view);
		initData();
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected final void initViews(View view) {
		recyclerView = ((RecyclerView) view.findViewById(R.id.g_));
		selectButton = (ImageView) view.findViewById(R.id.e1);
		paths = new ArrayList<>();
		adapter = new PosterTemplateAdapter(getActivity(), paths);
		adapter.clickListener = new PosterTemplateAdapter.OnPosterClickListener() {
			@Override
			public final void onPosterClick(String path) {
				if (path != null && listener != null) {
					listener.onPathSelected(path);
				}
			}
		};
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(adapter);

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (listener != null && paths != null && paths.size() > 0) {
					listener.onIndexSelected(layoutNum);
				}
			}
		});
	}

	@Override
	protected final void initData() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			layoutNum = arguments.getInt("layoutNum");
			wfUrl = arguments.getString("wfUrl");
			refreshList(layoutNum, wfUrl);
		}
	}

	/**
	 * Refills paths in place, keeping the instance given to the adapter's constructor. A null or
	 * empty scan result clears the list. Otherwise the adapter's lock type is set and its lock
	 * cache is cleared before the redraw.
	 */
	private void refreshList(int layoutCount, String wfUrl) {
		List<String> newList = scanWfFiles(layoutCount, wfUrl);
		if (newList != null && newList.size() > 0) {
			if (paths != null) {
				if (paths.size() > 0) {
					paths.clear();
				}
				paths.addAll(newList);
			}
			if (adapter != null) {
				adapter.lockType = layoutNum;
				adapter.clearLockCache();
				adapter.notifyDataSetChanged();
			}
		} else if (paths != null && paths.size() > 0) {
			paths.clear();
			adapter.notifyDataSetChanged();
		}
	}

	//返回所选的wf文件和所有的当前布局号的文件
	private List<String> scanWfFiles(int layoutCount, String wfUrl) {
		List<String> pathList = null;

		String selectWfPath = null;
		if (wfUrl != null) {
			// The extracted name keeps its leading slash, so a/b/2x.wf yields "/2x.wf" appended to
			// the poster directory, the same form that child.getPath() returns.
			int index = wfUrl.lastIndexOf("/");
			if (index > 0 && index < wfUrl.length()) {
				String fileName = wfUrl.substring(index, wfUrl.length());
				selectWfPath = AppDirs.getPosterDir(getContext()).getAbsolutePath() + fileName;
			}
		}

		String scanPath = AppDirs.getPosterDir(getContext()).getAbsolutePath();
		File file = new File(scanPath);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				// Orders files by last-modified time, newest first.
				Arrays.sort(files, new Comparator() {
					@Override
					public final int compare(Object o, Object t1) {
						if (((File)o).lastModified() > ((File)t1).lastModified()) {
							return -1;
						} else if (((File)o).lastModified() < ((File)t1).lastModified()) {
							return 1;
						} else {
							return 0;
						}
					}
				});

				for (File child : files) {
					String filePath = child.getPath();
					if (filePath.endsWith(".wf")) {
						int index = filePath.lastIndexOf("/");
						// The character right after the last slash is taken as the layout number,
						// so 3abc.wf gives 3. A non-digit leaves layout at 0, and such files are
						// kept only when layoutCount is 0 or less.
						if (index >= 0 && index < filePath.length() - 2) {
							String layoutStr = filePath.substring(index + 1, index + 2);
							int layout = 0;
							try {
								layout = Integer.parseInt(layoutStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (layout >= layoutCount) {
								if (pathList == null) {
									pathList = new ArrayList<>();
								}
								pathList.add(filePath);
								if (selectWfPath != null) {
									if (selectWfPath.equals(filePath)) {
										// The selected index is the position, within the filtered
										// and sorted list, of the file matching wfUrl's name.
										adapter.selectedPosition = pathList.size() - 1;
									}
								}
							}
						}
					}
				}
			}
		}
		return pathList;
	}

	/**
	 * Delivered on the main thread, so the list and the adapter are updated on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final PosterDownloadedEvent event) {
		refreshList(layoutNum, wfUrl);
	}

	public interface ItemSelectListener {
		void onIndexSelected(int layoutNum);

		void onPathSelected(String wfPath);
	}
}
