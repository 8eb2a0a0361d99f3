package com.zentaria.foxappstore;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度对话框:提示文字、进度条、百分比和已下载/总大小(MB)
 */
public class CommonProgressDialog extends Dialog {
	private CharSequence message;
	private int progressStyle;
	private double max;
	private int progress;
	private TextView messageView;
	private ProgressBar progressBar;
	private TextView percentView;
	private TextView numberView;

	public CommonProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_progress_dialog);
		messageView = (TextView) findViewById(R.id.progress_message);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		percentView = (TextView) findViewById(R.id.progress_percent);
		numberView = (TextView) findViewById(R.id.progress_number);
		progressBar.setMax(100);
		onProgressChanged();
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		onProgressChanged();
	}

	/**
	 * @param style 0 圆形, 1 水平
	 */
	public void setProgressStyle(int style) {
		progressStyle = style;
	}

	public void setMax(double max) {
		this.max = max;
		onProgressChanged();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		onProgressChanged();
	}

	private void onProgressChanged() {
		if (messageView == null) {
			return;
		}
		messageView.setText(message);
		int percent = max > 0 ? (int) (progress * 100 / max) : 0;
		progressBar.setIndeterminate(progressStyle == ProgressDialog.STYLE_SPINNER);
		progressBar.setProgress(percent);
		percentView.setText(percent + "%");
		numberView.setText(String.format("%.2fM/%.2fM", progress / 1048576.0, max / 1048576.0));
	}
}
