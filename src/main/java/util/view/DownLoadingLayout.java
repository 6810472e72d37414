/*
 * A FrameLayout that inflates the pull_to_refresh_foot layout into itself when built; the mode,
 * disable and label arguments are accepted but not used.
 */
package util.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melviza.xuntusg.R;

/**
 * 加载布局文件
 **/
public class DownLoadingLayout extends FrameLayout {

    public DownLoadingLayout(Context context, int mode, boolean disable, String pullLab, String refreshingLab, String releaseLab) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pull_to_refresh_foot, this);

    }
}
