/*
 * Builds the member tab: a fragment that shows the stored user's avatar, nickname, phone and VIP
 * badge, and sends taps on each row to the matching screen. onCreateView inflates the layout once,
 * and initData binds the views and makes this fragment the one click listener for all of them.
 * upUserPager fills the header from preferences, and onResume repeats it so changes made in other
 * screens show on return. Most rows first check login and, when logged out, show a two-button
 * dialog whose right button opens LoginActivity. The customer-service row opens a bottom sheet
 * whose buttons also report to onClick, leading to a confirmation dialog and then the phone
 * dialer.
 */
package com.example.changchun.happykitchen.pager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.changchun.happykitchen.MouthpieceUrl;
import com.example.changchun.happykitchen.R;
import com.example.changchun.happykitchen.addressmanger.AddressListActivity;
import com.example.changchun.happykitchen.dialog.UIAlertView;
import com.example.changchun.happykitchen.login.LoginActivity;
import com.example.changchun.happykitchen.user.AboutActivity;
import com.example.changchun.happykitchen.user.JoinInActivity;
import com.example.changchun.happykitchen.user.MyCardActivity;
import com.example.changchun.happykitchen.user.UserActivity;
import com.example.changchun.happykitchen.user.VipCenterActivity;
import com.example.changchun.happykitchen.user.WalletActivity;
import com.example.changchun.happykitchen.utils.PreferenceUtil;
import com.example.changchun.happykitchen.utils.Utils;
import com.example.changchun.happykitchen.view.CircularImage;
import com.rey.material.app.BottomSheetDialog;

/*
 * 会员Fragment
 */
public class UserPager extends Fragment implements View.OnClickListener {
    /**
     * Set to the most recent instance in initData, so other code can reach this fragment, for
     * example to call upUserPager, without holding its own reference.
     */
    public static UserPager userpager;
    public int screenWidth;
    /**
     * Filled by initWindow and used as the bottom sheet's height in showBottomDialog.
     */
    public int screenHeight;
    /**
     * Created anew by each showBottomDialog call. The dismiss cases in onClick come only from
     * views inside this sheet, so the field is set before they can run.
     */
    public BottomSheetDialog bottomInterPasswordDialog;
    RelativeLayout user_title_rl, pager_user_about;
    TextView user_login;
    CircularImage user_headpic;
    TextView user_nick;
    RelativeLayout user_address, user_wallet, user_joinin, user_about_company, user_pager_shoppingcar, user_wdmp;
    ImageView user_vipcenter;

    /**
     * Reassigned each time the sheet opens, so they point at the newest sheet's rows.
     */
    RelativeLayout activity_customerservice_dialog_calla, activity_customerservice_dialog_callb, activity_customerservice_dialog_acla;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and bound only once per
     * fragment instance.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is asked for again, the cached root is returned, and binding,
        // listener setup and the header fill are skipped.
        if (view == null) {
            view = inflater.inflate(R.layout.pager_user, container, false);
            initData();
            upUserPager();
        }
        return view;
    }

    private void initData() {
        userpager = this;
        user_title_rl = (RelativeLayout) view.findViewById(R.id.user_title_rl);
        pager_user_about = (RelativeLayout) view.findViewById(R.id.pager_user_about);
        user_login = (TextView) view.findViewById(R.id.user_login);
        user_address = (RelativeLayout) view.findViewById(R.id.user_address);
        user_wallet = (RelativeLayout) view.findViewById(R.id.user_wallet);
        user_joinin = (RelativeLayout) view.findViewById(R.id.user_joinin);
        user_vipcenter = (ImageView) view.findViewById(R.id.user_vipcenter);
        user_about_company = (RelativeLayout) view.findViewById(R.id.user_about_company);
        user_headpic = (CircularImage) view.findViewById(R.id.user_headpic);
        user_nick = (TextView) view.findViewById(R.id.user_nick);
        user_pager_shoppingcar = (RelativeLayout) view.findViewById(R.id.user_pager_shoppingcar);
        user_wdmp = (RelativeLayout) view.findViewById(R.id.user_wdmp);

        user_title_rl.setOnClickListener(this);
        pager_user_about.setOnClickListener(this);
        user_login.setOnClickListener(this);
        user_address.setOnClickListener(this);
        user_wallet.setOnClickListener(this);
        user_joinin.setOnClickListener(this);
        user_vipcenter.setOnClickListener(this);
        user_about_company.setOnClickListener(this);
        user_pager_shoppingcar.setOnClickListener(this);
        user_wdmp.setOnClickListener(this);

        // Needs getActivity(), which is available here because onCreateView runs while the
        // fragment is attached.
        initWindow();
    }

    public void upUserPager() {
        // An empty or missing USER_ID counts as logged out. This reads the preference directly,
        // while most click handlers use Utils.isLogin() instead.
        if (PreferenceUtil.getString("USER_ID", "").equals("")) {
            user_headpic.setImageResource(R.mipmap.ic_launcher);
            user_nick.setText("请登录");
            user_vipcenter.setVisibility(View.GONE);
            user_login.setText("点击登录注册");
        } else {
            // The avatar address comes from the AVATAR preference and is handed to
            // Utils.BJSloadImg together with the target view.
            Utils.BJSloadImg(getActivity(), PreferenceUtil.getString("AVATAR", ""), user_headpic);
            user_nick.setText(PreferenceUtil.getString("USERNAME", "未命名"));
            user_login.setText(PreferenceUtil.getString("PHONE", ""));
            // A missing VIP value defaults to "0" and hides the badge. Any other value, such as
            // "1", shows it.
            if (PreferenceUtil.getString("VIP", "0").equals("0")) {
                user_vipcenter.setVisibility(View.GONE);
            } else {
                user_vipcenter.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreateView on first display, so the header is filled twice then.
        // Later calls pick up changes saved by LoginActivity or UserActivity.
        upUserPager();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view, in the page and in the customer-service sheet, shares this one
        // dispatch. Ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.user_title_rl:
                // Login guard used by several rows. When logged out it shows the dialog and
                // returns, so the target screen is not opened. The left button only dismisses, and
                // the right one dismisses and opens LoginActivity.
                if (!Utils.isLogin()) {
                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });

                    return;
                }
                startActivity(new Intent(getActivity(), UserActivity.class));
                break;
            // No dialog here. The USER_ID preference picks the target directly: empty opens
            // LoginActivity, otherwise UserActivity.
            case R.id.user_login:
                if (PreferenceUtil.getString("USER_ID", "").equals("")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), UserActivity.class));
                }
                break;
            // Both ids share one branch, so after the same login guard either one opens
            // VipCenterActivity.
            case R.id.user_vipcenter:
            case R.id.user_about_company:
                if (!Utils.isLogin()) {
                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });

                    return;
                }
                startActivity(new Intent(getActivity(), VipCenterActivity.class));
                break;
            // Opens without a login check.
            case R.id.user_joinin:
                startActivity(new Intent(getActivity(), JoinInActivity.class));
                break;

            case R.id.user_address:
                if (!Utils.isLogin()) {
                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });

                    return;
                }
                // Passes the extra "type" = 1; what it selects is up to AddressListActivity.
                startActivity(new Intent(getActivity(), AddressListActivity.class).putExtra("type", 1));
                break;
            case R.id.user_wdmp:
                if (!Utils.isLogin()) {
                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });

                    return;
                }
                // Passes the same "type" = 1 extra, read by MyCardActivity.
                startActivity(new Intent(getActivity(), MyCardActivity.class).putExtra("type", 1));
                break;
            case R.id.user_wallet:
                if (!Utils.isLogin()) {
                    final UIAlertView delDialog = new UIAlertView(getActivity(), "温馨提示", "请登录！", "再看看", "登录");
                    delDialog.show();
                    delDialog.setClicklistener(new UIAlertView.ClickListenerInterface() {
                        @Override
                        public void doLeft() {
                            delDialog.dismiss();
                        }

                        @Override
                        public void doRight() {
                            delDialog.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });

                    return;
                }
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.user_pager_shoppingcar:
                // Builds and shows the customer-service sheet, whose rows then come back to this
                // switch.
                showBottomDialog();
                break;
            case R.id.pager_user_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;

            // The sheet is dismissed first, so only the confirmation dialog stays on screen. Its
            // right button dials the fixed string below, not MouthpieceUrl.base_phone.
            case R.id.activity_customerservice_dialog_acla:
                bottomInterPasswordDialog.dismiss();
                final UIAlertView delDialog13 = new UIAlertView(getActivity(), "温馨提示", "是否联系客服?", "取消", "确定");
                delDialog13.show();
                delDialog13.setClicklistener(new UIAlertView.ClickListenerInterface() {
                    @Override
                    public void doLeft() {
                        delDialog13.dismiss();
                    }

                    @Override
                    public void doRight() {
                        // The dialer is started before the dialog is dismissed. Both happen on the
                        // same right-button tap.
                        call("0000--12345678");
                        delDialog13.dismiss();
                    }
                });
                delDialog13.tvMessagecoloe();
                break;
            case R.id.customerservice_close:
                bottomInterPasswordDialog.dismiss();
                break;
            // Both call rows share this branch and dial MouthpieceUrl.base_phone, the number
            // showBottomDialog writes into both row labels.
            case R.id.activity_customerservice_dialog_calla:
            case R.id.activity_customerservice_dialog_callb:
                bottomInterPasswordDialog.dismiss();
                final UIAlertView delDialog12 = new UIAlertView(getActivity(), "温馨提示", "是否联系客服?", "取消", "确定");
                delDialog12.show();
                delDialog12.setClicklistener(new UIAlertView.ClickListenerInterface() {
                    @Override
                    public void doLeft() {
                        delDialog12.dismiss();
                    }

                    @Override
                    public void doRight() {
                        call(MouthpieceUrl.base_phone);
                        delDialog12.dismiss();
                    }
                });
                delDialog12.tvMessagecoloe();
                break;

            default:
                break;
        }

    }


    private void call(String s) {
        // Builds a "tel:" URI from the string. ACTION_DIAL opens the dialer with the number filled
        // in and leaves the call to the user, so no call permission is needed.
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void showBottomDialog() {
        // Inflated fresh on every call, so each opening gets new views and new listeners.
        View view2 = View.inflate(getContext(), R.layout.activity_customerservice_dialog, null);
        TextView customerservice_close = (TextView) view2.findViewById(R.id.customerservice_close);
        activity_customerservice_dialog_calla = (RelativeLayout) view2.findViewById(R.id.activity_customerservice_dialog_calla);
        activity_customerservice_dialog_callb = (RelativeLayout) view2.findViewById(R.id.activity_customerservice_dialog_callb);
        TextView activity_customerservice_dialog_callatv = (TextView) view2.findViewById(R.id.activity_customerservice_dialog_callatv);
        TextView activity_customerservice_dialog_calltv = (TextView) view2.findViewById(R.id.activity_customerservice_dialog_calltv);
        activity_customerservice_dialog_acla = (RelativeLayout) view2.findViewById(R.id.activity_customerservice_dialog_acla);

        // Both labels show base_phone, matching what the two call rows dial in onClick.
        activity_customerservice_dialog_callatv.setText(MouthpieceUrl.base_phone);
        activity_customerservice_dialog_calltv.setText(MouthpieceUrl.base_phone);

        customerservice_close.setOnClickListener(this);
        activity_customerservice_dialog_calla.setOnClickListener(this);
        activity_customerservice_dialog_callb.setOnClickListener(this);
        activity_customerservice_dialog_acla.setOnClickListener(this);

        bottomInterPasswordDialog = new BottomSheetDialog(getActivity());
        // The sheet height is the full screen height in pixels, for example 1920 on a 1080×1920
        // display. It slides in and out over 200 ms, and cancelable(true) lets back or an outside
        // tap close it.
        bottomInterPasswordDialog.heightParam(screenHeight).contentView(view2)
                .inDuration(200).outDuration(200)
                .cancelable(true).show();
    }


    private void initWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm with the display size in pixels for the orientation at this moment.
        // For example, portrait 1080×1920 gives screenWidth 1080 and screenHeight 1920. Because
        // initData runs once, these values are not refreshed later.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; // 屏幕宽（像素）
        screenHeight = dm.heightPixels;
    }

}
