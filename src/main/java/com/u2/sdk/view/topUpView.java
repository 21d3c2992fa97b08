/*
 * Shows a top-up payment screen and works out what the player owes for the order passed in the
 * activity's Intent. The constructor inflates the layout, wires the listeners and starts
 * getChannel. When the channel list arrives, it is stored in the static charge_channels and init
 * renders prices. The welfare-coin toggle, the subsidy toggle, row clicks in the channel list and
 * the coupon dialog callback all change the shared pricing fields (deductionAmount, useFuliNumber,
 * discount, cid and the two flags), then reprice through setPTB, setDJQ, setstartcoin or
 * setDiscount. The pay button hands channels 1, 2, 4 and 5 to fragments and sends the rest as a
 * server order on a thread pool, whose result is handled back on the UI thread.
 */
package com.u2.sdk.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.DeductionListDialog;
import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.DzqFragment;
import com.u2.sdk.ui.StartPayFragment;
import com.u2.sdk.ui.TTBFragment;
import com.u2.sdk.ui.U2AliPayActivity;
import com.u2.sdk.ui.WXH5PayActivity;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import third.toast.U2Toast;

/**
 * Implements SetOnSelectDeduction so that DeductionListDialog can report the chosen coupon back
 * through getDeduction. Almost every handler indexes charge_channels with selectedId, so the list
 * must hold at least one entry before any of them runs.
 */
public class topUpView extends BaseView implements SetOnSelectDeduction {
    /**
     * Row index into charge_channels, not a channel id. It starts at 0, so init prices the first
     * channel until the user taps another row.
     */
    private int selectedId;

    /**
     * Whole welfare coins applied to the order. Whenever it is set, it is capped at
     * floor(topUpAmount - deductionAmount): with a balance of 50, a top-up of 30 and a 10 coupon
     * it becomes 20; with a balance of 8 it stays 8. It is reset to 0 when the toggle is turned
     * off.
     */
    private int useFuliNumber;
    /**
     * payMoney is in yuan, except for channels 1 and 5, where setPTB stores it in coins at 10 per
     * yuan. discount is the rate currently in force. discountCost is the base rate from the Intent
     * and discountbi is the subsidy rate; the subsidy toggle swaps discount between these two.
     */
    private double deductionAmount, payMoney, topUpAmount, discount = 1, discountCost = 1,discountbi;
    private String notice = " ";
    /**
     * Id of the chosen coupon sent with the order; "0" means no coupon.
     */
    private String cid = "0";
    private String roleId;
    private String serverId;
    private String productName;
    private String productDescription;
    private String topUpCallbackUrl;
    private String extendParameter;
    private String type;

    /**
     * The two flags exclude each other: each toggle handler refuses any change and shows a toast
     * while the other flag is set.
     */
    private boolean isStartFuli = false;
    private boolean isStartBill = false;

    private FragmentActivity activity;
    private Context ctx;
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    /**
     * Set from the Intent in init; 1 shows the subsidy row and reads discountbi and djq.
     */
    private int isbill;
    private DeductionInfoResult.DataBean dataBean;
    private View vSlider;
    private ImageView ivInGame;
    /**
     * Only read from the Intent when isbill is 1, defaulting there to 1. The channel-2 checks
     * allow the subsidy only when this equals 1.
     */
    private int djq;
    /**
     * Taken from the device configuration at construction time. The channel list's click handler
     * uses it to choose the soft input mode.
     */
    private boolean isPortrait;
    private InputMethodManager im;

    // 可用渠道集合
    public static List<ChannelMessage> charge_channels;

    private ChannelAdapter payAdapter;
    private RelativeLayout rlDeduction;
    private LinearLayout flb_lin;
    private TextView reduce_fuli;
    private TextView tvPrice;
    private TextView tvProductName;
    private TextView tvValues;
    private TextView tvDiscount;
    private ListView lvPay;
    private ImageView ivClear;
    private TextView tv_add;
    private TextView tv_back;
    private Button btnPay;
    public static boolean isCharge;
    public static int isflb = 1;
    private LinearLayout bill_re;
    private TextView tvDeduction;
    private TextView tvDiscountBill;
    private ImageView ivFuliOpen;
    private ImageView ivChargeBillOpen;

    public topUpView(FragmentActivity context) {
        im = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
        activity = context;
        // The application context is used for resource lookups, inflation and toasts. The activity
        // is kept separately for its window, its Intent and for starting activities.
        ctx = context.getApplicationContext();
        int orientation = context.getResources().getConfiguration().orientation;
        isPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
        inflater = (LayoutInflater) ctx
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The layout follows the SDK's appIsLandscape flag, not the current orientation that
        // isPortrait was read from.
        if (U2SDKService.appIsLandscape) {
            content_view = inflater.inflate(
                    MResource.getIdByName(ctx, "layout", "ttw_charge_lan"), null);
        } else {
            content_view = inflater.inflate(
                    MResource.getIdByName(ctx, "layout", "ttw_charge"), null);
        }
        lvPay = content_view.findViewById(MResource.getIdByName(ctx, "id", "lv_pay"));
        rlDeduction = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_rl_deduction"));
        // The dialog receives the full top-up amount and this view as its listener, and the
        // selection arrives in getDeduction. The subsidy toggle makes this row unclickable while
        // the subsidy is on.
        rlDeduction.setOnClickListener(v -> new DeductionListDialog(activity, topUpAmount, this).show());
        // init and the adapter setup run in this task's onPostExecute and use views that are
        // looked up further down this constructor, so those lookups must finish before the result
        // is delivered.
        getChannel(context);
        flb_lin = content_view.findViewById(MResource.getIdByName(ctx, "id", "flb_lin"));
        reduce_fuli = content_view.findViewById(MResource.getIdByName(ctx, "id", "reduce_fuli"));
        tvPrice = content_view.findViewById(MResource.getIdByName(ctx, "id", "price"));
        // Strikes through the original price so it reads as the pre-discount amount next to
        // tvValues.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvProductName = content_view.findViewById(MResource.getIdByName(ctx, "id", "PropName"));
        tvValues = content_view.findViewById(MResource.getIdByName(ctx, "id", "values"));
        tvDiscount = content_view.findViewById(MResource.getIdByName(ctx, "id", "discount"));
        ivClear = content_view.findViewById(MResource.getIdByName(ctx, "id", "clear"));
        btnPay = content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_pay"));
        tvDeduction = content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_deduction"));
        bill_re = content_view.findViewById(MResource.getIdByName(ctx, "id", "bill_re"));
        tvDiscountBill = content_view.findViewById(MResource.getIdByName(ctx, "id", "discount_bill"));
        ivFuliOpen = content_view.findViewById(MResource.getIdByName(ctx, "id", "fuli_open"));
        ivFuliOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStartBill) {
                    new U2Toast().showShort("百亿补贴不能与福利币同时使用");
                    return;
                }
                if (isStartFuli) {
                    ivFuliOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                    isStartFuli = false;
                    useFuliNumber = 0;

                } else {
                    // Caps the coins at what is left after the coupon. Example: top-up 30, coupon
                    // 10, balance 25 gives floor(20) = 20.
                    if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                        useFuliNumber = U2SDKService.flb;
                    } else {
                        //向下取整

                        useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                    }

                    isStartFuli = true;
                    ivFuliOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_open"));
                }
                // Recomputes payMoney for the selected channel after the toggle changes. Channel
                // ids not listed here keep the previous payMoney and labels.
                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 3:
                        setDiscount();
                        break;
                    case 4:
                        // Channel 4 shows the start-coin price, as in init and the subsidy toggle.
                        setstartcoin();
                        break;
                    case 5:
                        setPTB();
                        break;
                    case 11:
                    case 15:
                        setDiscount();
                        break;
                    case 16:
                        setDiscount();
                        break;
                    case 22:
                        setDiscount();
                        break;
                    case 35:
                        setDiscount();
                        break;
                    case 36:
                        setDiscount();
                        break;
                    case 41:
                        setDiscount();
                        break;
                    case 42:
                        setDiscount();
                        break;
                    case 44:
                    case 45:
                    case 46:
                        setDiscount();
                        break;
                }

            }
        });
        ivChargeBillOpen = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_bill_open"));
        ivChargeBillOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStartFuli) {
                    new U2Toast().showShort("百亿补贴不能与福利币同时使用");
                    return;
                }
                // Turning the subsidy off clears any coupon, re-enables the coupon picker and
                // restores the base rate from the Intent.
                if (isStartBill) {
                    deductionAmount = 0;
                    cid = "0";
                    rlDeduction.setClickable(true);
                    tvDeduction.setText("请选择抵扣券");
                    tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                    discount = discountCost;
                    isStartBill = false;
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                } else {
                    // Channel 2 accepts the subsidy only when djq is 1; otherwise the toggle stays
                    // off and nothing is repriced.
                    if (2==charge_channels.get(selectedId).channelId&&1!=djq){
                        new U2Toast().showShort("所选方式暂不支持百亿补贴");
                        return;
                    }
                    discount = discountbi;
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_open"));
                    isStartBill = true;
                    // Turning the subsidy on drops any chosen coupon and locks the picker, so the
                    // coupon and the subsidy are never applied together.
                    deductionAmount=0;
                    cid="0";
                    rlDeduction.setClickable(false);
                    tvDeduction.setText("不可用");
                    tvDeduction.setTextColor(Color.parseColor("#999999"));
                }

                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 3:
                        setDiscount();
                        break;
                    case 4:
                        // As in the welfare toggle, channel 4 calls setstartcoin only.
                        // setstartcoin ignores discount, so the subsidy rate does not change its
                        // price.
                        setstartcoin();
                        break;
                    case 5:
                        setPTB();
                        break;
                    case 11:
                    case 15:
                        setDiscount();
                        break;
                    case 16:
                        setDiscount();
                        break;
                    case 22:
                        setDiscount();
                        break;
                    case 35:
                        setDiscount();
                        break;
                    case 36:
                        setDiscount();
                        break;
                    case 41:
                        setDiscount();
                        break;
                    case 42:
                        setDiscount();
                        break;
                    case 44:
                    case 45:
                    case 46:
                        setDiscount();
                        break;
                }

            }
        });
        /**
         * 充值
         */
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the shared result flag before a new payment starts.
                U2SDKService.PayResult = 0;
                WaitConfirmationDialog.money = payMoney;
                // For channel 1, payMoney holds coins at 10 per yuan, so the confirmation dialog
                // gets yuan: 300 coins show as 30.0.
                if (1 == charge_channels.get(selectedId).channelId) {
                    WaitConfirmationDialog.money = payMoney / 10.0;
                }
                WaitConfirmationDialog.productdesc = productDescription;
                // Disables the button to block double submission. It is enabled again when the
                // order comes back, so a failed or refused order can be retried.
                btnPay.setClickable(false);
                // Order fields are written onto the activity's existing Intent, the same one init
                // read from. The fragments below are only given the activity.
                Intent intent = activity.getIntent();
                intent.putExtra("roleid", roleId);
                intent.putExtra("serverid", serverId);
                intent.putExtra("money", topUpAmount);
                intent.putExtra("paymoney", payMoney);
                intent.putExtra("cid", cid);
                // useFuliNumber is 0 whenever the welfare toggle is off, because turning it off
                // resets the value.
                intent.putExtra("flb", useFuliNumber);
                //百亿补贴标识
                if (isStartBill) {
                    intent.putExtra("sb", "1");
                } else {
                    intent.putExtra("sb", "0");

                }
                // Channels 1, 2, 4 and 5 pay through fragments. Every other id listed here goes
                // through initdata and a server order, and ids not listed do nothing.
                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        intent.putExtra("type", "ptb");
                        TTBFragment ttbFragment1 = new TTBFragment();
                        ttbFragment1.setdata(cid, payMoney);
                        ttbFragment1.setContext(activity);
                        ttbFragment1.pay();
                        break;
                    case 2:
                        // Without the subsidy, channel 2 also carries an int discount extra of 1.
                        if (!isStartBill)
                            intent.putExtra("discount", 1);
                        DzqFragment dzqFragment1 = new DzqFragment();
                        dzqFragment1.setContext(activity);
                        dzqFragment1.pay();
                        break;
                    case 3:
                        initdata();
                        break;
                    case 4:
                        StartPayFragment startPayFragment = new StartPayFragment();
                        startPayFragment.setContext(activity);
                        startPayFragment.pay();
                        break;
                    case 5:
                        intent.putExtra("type", "guazi");
                        TTBFragment ttbFragment2 = new TTBFragment();
                        ttbFragment2.setdata(cid, payMoney);
                        ttbFragment2.setContext(activity);
                        ttbFragment2.pay();
                        break;
                    case 11:
                        initdata();
                        break;
                    case 15:
                        initdata();
                        break;
                    case 16:
                        initdata();
                        break;
                    case 22:
                        initdata();
                        break;
                    case 35:
                        initdata();
                        break;
                    case 36:
                        initdata();
                        break;
                    case 41:
                        initdata();
                        break;
                    case 42:
                        initdata();
                        break;
                    case 44:
                    case 45:
                    case 46:
                        initdata();
                        break;
                }
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports a cancelled payment with the requested amount to the host bridge before
                // closing the screen.
                U2BridgeDelegate.bridge.pay(false, "取消支付  金额：" + topUpAmount);
                context.finish();
            }
        });
        lvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Moves the selection, then refreshes the adapter so that getView redraws the
                // check icons, then reprices for the new channel.
                selectedId = position;
                payAdapter.notifyDataSetChanged();
                //判断选择的支付方式是否是多抵扣券，提示不能使用
                if (2 == charge_channels.get(position).channelId) {
                    if (isStartBill) {
                        if (1 != djq) {
                            deductionAmount = 0;
                            cid = "0";
                            rlDeduction.setClickable(true);
                            tvDeduction.setText("请选择抵扣券");
                            tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                            discount = discountCost;
                            isStartBill = false;
                            ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                            new U2Toast().showShort("所选支付方式暂不支持百亿补贴");
                        }
                    }
                    setDJQ();
                } else if (1 == charge_channels.get(position).channelId || 5 == charge_channels.get(position).channelId) {
                    setPTB();
                } else if (4 == charge_channels.get(position).channelId) {
                    setstartcoin();
                } else {
                    setDiscount();
                }
                // getItemId returns the position, so id equals position here. In landscape only
                // rows 0 and 5 change the input mode; in portrait row 5 gets ADJUST_NOTHING and
                // every other row gets ADJUST_RESIZE.
                if (0 > id)
                    return;
                int position1 = (int) id;
                if (!isPortrait) {
                    if (5 == position1 || 0 == position1) {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                } else {
                    activity.getWindow().setSoftInputMode(
                            5 == position1
                                    ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
        vSlider = content_view.findViewById(MResource.getIdByName(ctx, "id", "v_slider"));
        ivInGame = content_view.findViewById(MResource.getIdByName(ctx, "id", "iv_ingame"));
    }

    /**
     * Collects the current selection into a server order. sb is "1" only while the subsidy is on,
     * flb is sent only while the welfare toggle is on, the row's channelExt is sent as the type,
     * and each call makes a new order number with Util.getOutTradeNo.
     */
    private void initdata() {
        int pc = charge_channels.get(selectedId).channelId;
        String sb;
        if (isStartBill) {
            sb = "1";
        } else {
            sb = "0";
        }
        int flb;
        if (isStartFuli) {
            flb = useFuliNumber;
        } else {
            flb = 0;
        }
        pay(pc, sb, flb, charge_channels.get(selectedId).channelExt, payMoney, cid, roleId, serverId, discount, topUpAmount, Util.getOutTradeNo(), productName, productDescription, topUpCallbackUrl, extendParameter);
    }

    /**
     * Queues the request on the shared thread pool so that the network call in payInBackground
     * runs off the UI thread.
     */
    public void pay(int pc, String sb, int flb, String type, double amount, String cid, String roleid, String serverid, double discount, double cost_price, String order, String productname, String productdesc, String fcallback, String attach) {
        ThreadPoolManager.getInstance().addTask(() -> payInBackground(pc, sb, flb, type, amount, cid, roleid, serverid, discount, cost_price, order, productname, productdesc, fcallback, attach));
    }

    /**
     * Runs SumPay on a worker thread. Any exception leaves the result null. All handling is posted
     * to content_view so that the views are touched on the UI thread.
     */
    public void payInBackground(int pc, String sb, int flb, String type, double amount, String cid, String roleid, String serverid, double discount, double cost_price, String order, String productname, String productdesc, String fcallback, String attach) {
        ResultCode result = null;
        try {
            result = U2HttpApi.getInstance(ctx).SumPay(pc, sb, flb, type, amount, cid, roleid, serverid, discount, cost_price, order, productname, productdesc, fcallback, attach);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResultCode finalResult = result;
        content_view.post(() -> {
            // Re-enables the pay button on every outcome, including failure, so the user can try
            // again.
            btnPay.setClickable(true);
            if (finalResult==null){
                new U2Toast().showShort("支付失败");
            }else{
                // Code 11 is treated as paid: the bridge gets a success report with the original
                // amount and the screen closes without a toast.
                if (11 == finalResult.code) {
                    U2BridgeDelegate.bridge.pay(true, "支付成功  金额：" + cost_price);
                    activity.finish();
                    return;
                } else if (1 == finalResult.code) {
                    Intent app_intent = new Intent(ctx, U2SDKService.class);
                    app_intent.putExtra("login_success", "payResult");
                    activity.startService(app_intent);
                    if ("0".equals(finalResult.h5)) {
                        WaitConfirmationDialog.paytype = "zfb";
                        Intent intent = new Intent(activity, U2AliPayActivity.class);
                        intent.putExtra("data", finalResult.data);
                        intent.putExtra("money", cost_price);
                        activity.startActivityForResult(intent, 200);
                    } else if (!U2SDKService.isVeGameEngine) {
                        WaitConfirmationDialog.paytype = "h5";
                        Intent intent = new Intent(activity, WXH5PayActivity.class);
                        intent.putExtra("IN_APP",false);
                        // Channel 44 is given a different refer value from the other H5 channels.
                        if (44 == charge_channels.get(selectedId).channelId) {
                            intent.putExtra("refer","http://pay-h5.example");
                        } else {
                            intent.putExtra("refer","http://sdk-h5.example/");
                        }
                        intent.putExtra("data", finalResult.data);
                        activity.startActivityForResult(intent, 200);
                    }

                }
                // Shown for every result except code 11, including after a payment page has been
                // opened.
                new U2Toast().showLong(finalResult.msg);
            }
        });

    }

    /**
     * 初始化数据
     */
    public void init() {
        // Reads the order from the Intent. Missing extras default to a top-up of 1, a rate of 1
        // and isbill 0, and discount starts equal to the base rate.
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        topUpAmount = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDescription = intent.getStringExtra("productdesc");
        topUpCallbackUrl = intent.getStringExtra("fcallbackurl");
        extendParameter = intent.getStringExtra("attach");
        discountCost = intent.getDoubleExtra("discount", 1);
        isbill = intent.getIntExtra("isbill", 0);
        discount = discountCost;
        tvProductName.setText(productName);

        if (1 == isbill) {
            discountbi = intent.getDoubleExtra("discountbi", 1);
            djq = intent.getIntExtra("djq", 1);
            // Rounds the subsidy rate to two places: 0.876 gives floor(87.6 + 0.5) / 100 = 0.88.
            // The label then shows the saving as a percentage, "12.0%" for 0.88.
            discountbi = Math.floor(discountbi * 100 + 0.5) / 100;
            bill_re.setVisibility(View.VISIBLE);
            tvDiscountBill.setText("优惠" + Math.floor((1 - discountbi) * 100 + 0.5) + "%");
        } else {
            bill_re.setVisibility(View.GONE);
        }
        // A rate of 1 (discount * 10 == 10) shows no label. Otherwise the rate is shown in tenths:
        // 0.85 gives floor(85 + 0.5) / 10 = 8.5, shown as "(8.5折)".
        if (10 != discount * 10 && !isStartBill) {
            tvDiscount.setText("(" + (Math.floor(discount * 100 + 0.5) / 10) + "折)");
        } else {
            tvDiscount.setText("");
        }
        // Chooses the pricing method for the selected row. The default branch covers every id
        // other than 1, 2, 4 and 5.
        int id = charge_channels.get(selectedId).channelId;
        switch (id) {
            case 1:
                setPTB();
                break;
            case 2:
                setDJQ();
                break;
            case 4:
                setstartcoin();
                break;
            case 5:
                setPTB();
                break;
            default:
                setDiscount();
                break;
        }

    }

    /**
     * 普通充值显示
     */
    public void setDiscount() {

        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        // payMoney = (topUpAmount - coupon - welfare coins) × discount. Example: 100 - 10 - 5 =
        // 85, and 85 × 0.9 = 76.5, shown as "76.50元". Channel 2 skips the rate.
        BigDecimal b1 = new BigDecimal(topUpAmount);
        BigDecimal b2;
        if (isStartFuli) {
            b2 = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            b2 = new BigDecimal(deductionAmount);
        }
        BigDecimal f1;
        if (2 == charge_channels.get(selectedId).channelId) {
            f1 = b1.subtract(b2).setScale(2, RoundingMode.HALF_UP);
        } else {
            // new BigDecimal(double) keeps the exact binary value (0.9 is slightly above 0.9), so
            // the product is rounded half-up to 3 places first and then to 2.
            f1 = b1.subtract(b2).multiply(new BigDecimal(discount)).setScale(3, RoundingMode.HALF_UP);
        }
        BigDecimal f2 = f1.setScale(2, RoundingMode.HALF_UP);
        Logger.msg(b1.subtract(b2).multiply(new BigDecimal(discount)) + "");
        // Clamps at 0 when the coupon and coins exceed the top-up amount.
        payMoney = Math.max(0, f2.doubleValue());
        tvValues.setText(decimalFormat.format(payMoney) + "元");
        if (10 != discount * 10 && 2 != charge_channels.get(selectedId).channelId) {
            tvDiscount.setText("(" + (Math.floor(discount * 100 + 0.5) / 10) + "折)");
        } else {
            tvDiscount.setText("");
        }
        // The coupon label is only rewritten when a coupon is set; clearing it is handled by the
        // callers.
        if (0 < deductionAmount)
            tvDeduction.setText(deductionAmount + "元抵扣券");

    }

    /**
     * Double.toString makes BigDecimal use the decimal text of each value, so 0.1 stays 0.1. The
     * difference is rounded half-up to 2 places: sub(30.0, 12.5) = 17.5.
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Prices channels 1 and 5 in coins at 10 per yuan: (amount - coupon - coins) × discount × 10,
     * rounded to 2 and then 1 place, floored at 0. Example: 30 - 5 = 25, and 25 × 9 = 225.0 coins,
     * with the struck-through price showing 300.0. Channel 1 is labelled "金币" and channel 5
     * "金币(赠送)".
     */
    public void setPTB() {
        int id = charge_channels.get(selectedId).channelId;
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount * 10 + (1 == id ? "金币" : "金币(赠送)"));
        BigDecimal b0 = new BigDecimal(topUpAmount);
        BigDecimal b1;
        if (isStartFuli) {
            b1 = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            b1 = new BigDecimal(deductionAmount);
        }
        BigDecimal f1 = b0.subtract(b1).multiply(new BigDecimal(discount * 10)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal f2 = f1.setScale(1, RoundingMode.HALF_UP);
        payMoney = Math.max(0, f2.doubleValue());

        tvValues.setText(payMoney + (1 != id ? "金币(赠送)" : "金币"));
        // The rate label is hidden while the subsidy is on, even when discount is not 1.
        if (10 != discount * 10 && !isStartBill) {
            tvDiscount.setText("(" + (Math.floor(discount * 100 + 0.5) / 10) + "折)");
        } else {
            tvDiscount.setText("");
        }
        if (0 < deductionAmount)
            tvDeduction.setText(deductionAmount + "元抵扣券");
    }

    /**
     * 多抵扣券显示
     */
    public void setDJQ() {
        // Prices channel 2 in yuan. Without the subsidy, no rate is applied: payMoney =
        // sub(amount, coupon + coins). With the subsidy, the result is multiplied by discount and
        // rounded up to a whole number: 99 × 0.88 = 87.12 becomes 88.0.
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        double deduction;
        if (isStartFuli) {
            deduction = useFuliNumber + deductionAmount;
        } else {
            deduction = deductionAmount;
        }
        if (isStartBill) {
            payMoney = Math.ceil(sub(topUpAmount, deduction) * discount);
            tvDiscount.setText("(" + (Math.floor(discount * 100 + 0.5) / 10) + "折)");
        } else {
            payMoney = sub(topUpAmount, deduction);
            tvDiscount.setText("");
        }
        tvValues.setText(payMoney + "元");
        if (0 < deductionAmount)
            tvDeduction.setText(deductionAmount + "元抵扣券");
    }

    /**
     * 初始币显示
     */
    public void setstartcoin() {
        // Prices channel 4 from the base rate discountCost alone. It ignores the coupon, the
        // welfare coins and the subsidy rate, and marks the coupon row "不支持". Example: 50 × 0.8 =
        // 40.0. The label rounds up: 0.8 gives ceil(80) / 10, shown as "(8.0折)".
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        BigDecimal b1 = new BigDecimal(topUpAmount);
        BigDecimal f1 = b1.multiply(new BigDecimal(discountCost)).setScale(3, RoundingMode.HALF_UP);
        BigDecimal f2 = f1.setScale(2, RoundingMode.HALF_UP);
        payMoney = Math.max(0, f2.doubleValue());
        tvValues.setText(payMoney + "元");
        if (10 == discountCost * 10) {
            tvDiscount.setText("");
        } else {
            tvDiscount.setText("(" + (Math.ceil(discountCost * 100) / 10) + "折)");
        }
        tvDeduction.setText("不支持");

    }

    /**
     * 获取可用渠道
     */
    private void getChannel(FragmentActivity context) {
        // Fetches the channel list for U2SDKService.appId in the background. The post-execute step
        // publishes the list in the static field and calls init, which needs at least one entry.
        // It then shows the welfare balance, attaches a new adapter and sizes the list to its
        // rows.
        U2Task<List<ChannelMessage>> task = new U2Task<>(new U2TaskCore<List<ChannelMessage>>() {
            @Override
            public List<ChannelMessage> doInBackground() {
                return U2HttpApi.getInstance(activity).getChannelMsg(U2SDKService.appId);
            }

            @Override
            public void onPostExecute(List<ChannelMessage> result) {
                charge_channels = result;
                init();
                reduce_fuli.setText("余额:" + U2SDKService.flb);
                payAdapter = new ChannelAdapter();
                lvPay.setAdapter(payAdapter);
                setListViewHeightBasedOnChildren(lvPay);
            }
        });
        task.execute();
    }


    /**
     * Renders one row per channel from the static list. Each row shows a check icon for
     * selectedId, the channel's description, an icon and, for balance-based channels, a balance.
     */
    private class ChannelAdapter extends BaseAdapter {
        /**
         * Reports 0 rows until the channel list has been loaded.
         */
        @Override
        public int getCount() {
            if (charge_channels != null) {
                return charge_channels.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return charge_channels.get(position);
        }

        /**
         * Returns the position. The list's click handler treats this id as the row index.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through its ViewHolder tag, so only new rows are inflated and looked
         * up. Channel 1 shows the game-coin balance, 2 the coupon balance, and 4 and 5 both the
         * startCoin balance. Other ids pick the WeChat icon when channelExt is "wx", otherwise the
         * Alipay icon, with no balance.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(MResource.getIdByName(
                        ctx, "layout", "ttw_charge_list"), null);
                vh = new ViewHolder();
                vh.tv_paymethod = convertView
                        .findViewById(MResource.getIdByName(ctx, "id", "tv_paymethod"));
                vh.iv_payicon = convertView
                        .findViewById(MResource.getIdByName(ctx, "id", "iv_payicon"));
                vh.tv_balance = convertView
                        .findViewById(MResource.getIdByName(ctx, "id", "tv_balance"));
                vh.iv_select = convertView.findViewById(MResource.getIdByName(ctx, "id", "select"));
                convertView.setTag(vh);
            }
            vh = (ViewHolder) convertView.getTag();
            if (selectedId == position) {
                vh.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_crossout2"));
            } else {
                vh.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_crossout1"));
            }
            switch (charge_channels.get(position).channelId) {
                case 1: //游戏币

                    vh.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    vh.tv_balance.setText("(余额:" + roundTo2Decimals(U2SDKService.ttb) + ")");
                    vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
                            "u2_pay_ptb_normal"));
                    break;
                case 2://抵扣券
                    vh.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    vh.tv_balance.setText("(余额:" + roundTo2Decimals(U2SDKService.djq) + ")");
                    vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
                            "u2_djqnormol_btn"));
                    break;

                case 4: //初始币
                    vh.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    vh.tv_balance.setText("(余额:" + roundTo2Decimals(U2SDKService.startCoin) + ")");
                    vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
                            "start_png"));
                    break;
                case 5:
                    vh.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    vh.tv_balance.setText("(余额:" + roundTo2Decimals(U2SDKService.startCoin) + ")");
                    vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
                            "start_png"));
                    break;
                default:
                    if ("wx".equals(charge_channels.get(position).channelExt)) {
                        vh.tv_paymethod.setText(charge_channels.get(position).channelDes);
                        vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
                                "u2_wechat_icon_normal"));
                    } else {
                        vh.tv_paymethod.setText(charge_channels.get(position).channelDes);
                        vh.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
                                "u2_pay_alipaynormal_btn"));

                    }
                    vh.tv_balance.setText("");
                    break;
            }

            return convertView;
        }
    }

    /**
     * Receives the coupon choice from DeductionListDialog. null clears the coupon and reprices
     * through the usual methods. A coupon sets deductionAmount and reprices inline. In both cases
     * the welfare cap is recomputed first if the toggle is on: top-up 30 with a new 12 coupon caps
     * coins at 18.
     */
    @Override
    public void getDeduction(DeductionInfoResult.DataBean dataBean) {
        if (dataBean == null) {
            this.dataBean = null;
            cid = "0";
            deductionAmount = 0;
            tvDeduction.setText("请选择抵扣券");
            if (isStartFuli) {
                if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                    useFuliNumber = U2SDKService.flb;
                } else {
                    //向下取整

                    useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                }
            }
            switch (charge_channels.get(selectedId).channelId) {
                case 1:
                    setPTB();
                    break;
                case 2:
                    setDJQ();
                    break;
                case 4:
                    setstartcoin();
                    break;
                case 5:
                    setPTB();
                    break;
                default:
                    setDiscount();
                    break;
            }
        } else {
            this.dataBean = dataBean;
            deductionAmount = dataBean.getCoupon_money();
            if (isStartFuli) {
                if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                    useFuliNumber = U2SDKService.flb;
                } else {
                    //向下取整

                    useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                }
            }
            // Repeats setPTB's coin pricing for channels 1 and 5 and also records the coupon id in
            // cid.
            if (1 == charge_channels.get(selectedId).channelId || 5 == charge_channels.get(selectedId).channelId) {
                int id = charge_channels.get(selectedId).channelId;
                tvProductName.setText(productName);
                tvPrice.setText(topUpAmount * 10 + (1 == id ? "金币" : "金币(赠送)"));
                BigDecimal b1 = new BigDecimal(topUpAmount);
                BigDecimal b2;
                if (isStartFuli) {
                    b2 = new BigDecimal(useFuliNumber + deductionAmount);
                } else {
                    b2 = new BigDecimal(deductionAmount);
                }
                BigDecimal f1 = b1.subtract(b2).multiply(new BigDecimal(discount * 10)).setScale(2, RoundingMode.HALF_UP);
                BigDecimal f2 = f1.setScale(1, RoundingMode.HALF_UP);
                payMoney = Math.max(0, f2.doubleValue());
                tvValues.setText(payMoney + (1 != id ? "金币(赠送)" : "金币"));
                tvDeduction.setText(dataBean.getCoupon_money() + "元抵扣券");
                if (10 != discount * 10 && !isStartBill) {
                    tvDiscount.setText("(" + (Math.floor(discount * 100 + 0.5) / 10) + "折)");
                } else {
                    tvDiscount.setText("");
                }
                cid = dataBean.getId() + "";
            } else if (2 == charge_channels.get(selectedId).channelId) {
                tvProductName.setText(productName);
                tvPrice.setText(topUpAmount + "元");
                if (isStartFuli) {
                    payMoney = sub(topUpAmount, deductionAmount + useFuliNumber);
                } else {
                    payMoney = sub(topUpAmount, deductionAmount);
                }
                tvValues.setText(payMoney + "元");
                tvDeduction.setText(deductionAmount + "元抵扣券");
                tvDiscount.setText("");
                cid = dataBean.getId() + "";
            } else {
                // For channel 4 no branch runs, so payMoney, cid and the labels keep their earlier
                // values. Other ids use the setDiscount formula and record cid, but leave the rate
                // label unchanged.
                if (4 != charge_channels.get(selectedId).channelId) {
                    BigDecimal b1 = new BigDecimal(topUpAmount);
                    BigDecimal b2;
                    if (isStartFuli) {
                        b2 = new BigDecimal(useFuliNumber + deductionAmount);
                    } else {
                        b2 = new BigDecimal(deductionAmount);
                    }

                    BigDecimal f1 = b1.subtract(b2).multiply(new BigDecimal(discount)).setScale(3, RoundingMode.HALF_UP);
                    BigDecimal f2 = f1.setScale(2, RoundingMode.HALF_UP);
                    payMoney = Math.max(0, f2.doubleValue());
                    tvValues.setText(decimalFormat.format(payMoney) + "元");
                    tvDeduction.setText(dataBean.getCoupon_money() + "元抵扣券");
                    cid = dataBean.getId() + "";
                }
            }
        }
    }

    /**
     * Only the view with the "tv_moblieCard" id gets ADJUST_NOTHING; any other clicked view gets
     * ADJUST_RESIZE.
     */
    @Override
    public void onClick(View v) {
        activity.getWindow().setSoftInputMode(
                v.getId() == MResource.getIdByName(ctx, "id", "tv_moblieCard")
                        ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    /**
     * Caches a row's four views in the row's tag so that getView does not repeat its findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView tv_paymethod;
        ImageView iv_payicon;
        TextView tv_balance;
        ImageView iv_select;
    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Measures each row unconstrained and adds a divider between each pair of rows: 3 rows of
        // 120 px with 2 px dividers give 364. The height is applied only to portrait layouts, and
        // any exception, including an adapter that is not a ChannelAdapter, is swallowed without
        // effect.
        try {
            // 获取ListView对应的Adapter
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            if (!U2SDKService.appIsLandscape) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                // params.height最后得到整个ListView完整显示需要的高度
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rounds a balance half-up to 2 places for the row labels, starting from the exact binary
     * value of the double: 3.14159 gives 3.14.
     */
    public static Double roundTo2Decimals(double b) {
        BigDecimal f0 = new BigDecimal(b);
        BigDecimal f = f0.setScale(2, RoundingMode.HALF_UP);
        return f.doubleValue();
    }
}
