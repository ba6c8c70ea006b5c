/*
 * Shows the shop tab: a header banner of images fetched for the device language, above a list of
 * goods fetched from the server. initView connects the RecyclerView to an adapter that shares the
 * commodList instance, attaches the banner header, then starts both requests; later responses
 * refill commodList in place and notify the adapter. getDataSuccess and isFrist together decide
 * whether showing the fragment again retries the goods request. Tapping a goods row opens the item
 * in a third-party shopping app chosen by its redirect value.
 */
package com.fendarel.ksdb.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendarel.ksdb.MyApplication;
import com.fendarel.ksdb.R;
import com.fendarel.ksdb.bean.CommodityBean;
import com.fendarel.ksdb.bean.RedirectShopEnum;
import com.fendarel.ksdb.usercenter.register.SelectCountryActivity;
import com.fendarel.ksdb.util.GlideImageLoader;
import com.fendarel.ksdb.util.JumpThirdAppUtil;
import com.fendarel.ksdb.util.MyLogUtil;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import fenrolix.com.taxilibrary.DeviceInfo;
import fenrolix.com.taxilibrary.activitys.BaseFragment;
import fenrolix.com.taxilibrary.bean.ResponseCommonParamsBean;
import fenrolix.com.taxilibrary.network.biz.NetworkCallback;
import fenrolix.com.taxilibrary.network.biz.NetworkListCallback;
import fenrolix.com.taxilibrary.network.http.HttpService;
import fenrolix.com.taxilibrary.utils.basic.LogUtil;
import fenrolix.com.taxilibrary.utils.basic.ToastUtils;
import fenrolix.com.taxilibrary.utils.common.CommonString;
import fenrolix.com.taxilibrary.view.RecyclerViewHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements View.OnClickListener {
    private static final String SHOW_HEAD = "SHOW_HEAD";
    private RecyclerView mRecyclerView;
    private List<CommodityBean> commodList = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;
    /**
     * isFrist stays true only until the first goods request has been sent; getDataSuccess becomes
     * true after a successful goods response and is never reset.
     */
    private boolean isFrist = true, getDataSuccess;
    private Banner banner;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected int getTitleStringId() {
        return R.string.index_text2;
    }

    @Override
    protected void initView(View rootView) {
        rootView.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        mRecyclerView = rootView.findViewById(R.id.recycler_shop);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // The adapter keeps this same list object, so commodList must be refilled in place, not
        // replaced, for the list on screen to update.
        mAdapter = new RecyclerViewAdapter(mContext, commodList);
        mRecyclerView.setAdapter(mAdapter);
        //通过下面方法将RecyclerViewHeader于RecyclerView进行关联
        RecyclerViewHeader.fromXml(mContext, R.layout.layout_head_shop).attachTo(mRecyclerView);
        banner = rootView.findViewById(R.id.banner);
        initBanner();


        // The first goods load runs without a progress dialog; only retries from onHiddenChanged
        // pass true.
        initData(false);
    }

    @Override
    public void onClick(View view) {
    }

    private void initBanner() {
        // Language and country are joined as, for example, "zh-CN". zh-CN maps to type 1, zh-TW
        // and zh-HK to type 2, and every other locale, such as en-US, to type 3, which getBanner
        // receives as an int.
        String ln = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        MyLogUtil.e(ln);
        String lanType;
        if (ln.equals("zh-CN")) {
            lanType = "1";
        }else if (ln.equals("zh-TW") || ln.equals("zh-HK")) {
            lanType = "2";
        } else {
            lanType = "3";
        }

        final List<String> imgUrls = new ArrayList<>();

        // 按固定宽高比 75:39 计算轮播图高度
        banner.getLayoutParams().height = DeviceInfo.width * 39 / 75;
        banner.setImageLoader(new GlideImageLoader());
        //设置圆形点指示器位置
        banner.setIndicatorGravity(BannerConfig.CENTER);
        HttpService.getInstance().
                getBanner(Integer.parseInt(lanType),
                        new NetworkCallback() {
                            @Override
                            public void onResponse(Object response, ResponseCommonParamsBean baseBean) {
                                MyLogUtil.e(response.toString());
                                // The list is cleared first so each response replaces earlier
                                // images; if parsing fails partway, the images parsed before the
                                // error are still shown.
                                imgUrls.clear();
                                try {
                                    // The response must be a JSON array of objects, each carrying
                                    // an imgUrl string.
                                    JSONArray jsonArray = new JSONArray(response.toString());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String imgUrl = jsonObject.getString("imgUrl");
                                        imgUrls.add(imgUrl);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                banner.setImages(imgUrls);
                                //需要最后调用设置，不然会报错
                                banner.start();
                            }

                            @Override
                            public void onErrorResponse(ResponseCommonParamsBean baseBean) {

                            }

                            @Override
                            public void onErrorNetwork(String msg) {
                                // On a network failure the banner gets no images and a network
                                // error toast is shown.
                                dismissProgressDialog();
                                ToastUtils.show(getResources().getString(R.string.text_err_net));
                            }
                        });
    }

    private void initData(boolean force) {
        // A forced reload shows the progress dialog; each callback below dismisses it whether or
        // not one was shown.
        if (force) {
            showProgressDialog();
        }
        HttpService.getInstance().tempGoodsList(1, new NetworkListCallback<CommodityBean>() {
            @Override
            public void onResponse(List<CommodityBean> list, ResponseCommonParamsBean baseBean) {
                getDataSuccess = true;
                LogUtil.e(TAG, list.toString());
                // Clearing and then adding keeps the list object the adapter holds, so
                // notifyDataSetChanged redraws the new rows.
                if (commodList != null) {
                    commodList.clear();
                }
                commodList.addAll(list);
                mAdapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void onErrorResponse(ResponseCommonParamsBean baseBean) {
                LogUtil.e(TAG, baseBean.toString());
                dismissProgressDialog();
                ToastUtils.showLong(baseBean.getErrorStr());
            }

            @Override
            public void onErrorNetwork(String msg) {
                LogUtil.e(TAG, msg);
                dismissProgressDialog();
                ToastUtils.showLong(CommonString.ERROR_NETWORK);
            }
        });

        // isFrist is cleared as soon as the request is sent, not when it answers, so from here on
        // onHiddenChanged may retry whenever no success has arrived yet.
        isFrist = false;
    }

    @Override
    protected boolean lightTheme() {
        return false;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the goods are fetched again with a progress
        // dialog only if the first request was already sent and no response has succeeded so far.
        if (!hidden && !getDataSuccess && !isFrist) {
            initData(true);
        }
    }

    /**
     * The showHead choice is stored in the arguments Bundle so it is restored with the fragment;
     * onCreate reads it back.
     */
    public static ShopFragment newInstance(boolean showHead) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_HEAD, showHead);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, showHead keeps its default of true.
        if (getArguments() != null) {
            showHead = getArguments().getBoolean(SHOW_HEAD);
        }
    }

    private boolean showHead = true;

    private Intent getLoginIntent() {
        return new Intent(mContext, SelectCountryActivity.class);
    }

    /**
     * The adapter reads directly from the list it was given, so the item count and rows follow
     * whatever the fragment puts into commodList.
     */
    private static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private Context mContext;
        private List<CommodityBean> list;

        public RecyclerViewAdapter(Context context, List<CommodityBean> list) {
            mContext = context;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shop, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CommodityBean bean = getValueAt(position);
            holder.nameTv.setText(bean.getName());
            // The discount price gets a ¥ prefix, the plain price becomes text by concatenation,
            // and sales are appended to the localized sales label.
            holder.disPriceTv.setText("¥" + bean.getDiscountPrice());
            holder.priceTv.setText(bean.getPrice() + "");
            holder.salesTv.setText(mContext.getResources().getString(R.string.sales) + bean.getSales());
            // Images load through the application context, with def_img_s shown until the bitmap
            // arrives.
            Glide.with(MyApplication.getmContext()).load(bean.getImgUrl()).placeholder(R.drawable.def_img_s).into(holder.imgIv);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // valueOf needs getRedirect() to match a RedirectShopEnum constant name
                    // exactly, otherwise it throws. TAOBAO and TIANMAO open their own apps, and
                    // every other constant goes to startJd, each with the item's redirect id.
                    RedirectShopEnum rse = RedirectShopEnum.valueOf(bean.getRedirect());
                    if (rse == RedirectShopEnum.TAOBAO) {
                        JumpThirdAppUtil.startTaobao(mContext, bean.getRedirectId());
                    } else if (rse == RedirectShopEnum.TIANMAO) {
                        JumpThirdAppUtil.startTianMao(mContext, bean.getRedirectId());
                    } else {
                        JumpThirdAppUtil.startJd(mContext, bean.getRedirectId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public CommodityBean getValueAt(int position) {
            return list.get(position);
        }

        /**
         * Holds the row views, looked up once per inflated item, so binding does not search the
         * view tree again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView nameTv;
            public final TextView disPriceTv;
            public final ImageView imgIv;
            public final TextView priceTv;
            public final TextView salesTv;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                nameTv = view.findViewById(R.id.tv_shop_item_name);
                disPriceTv = view.findViewById(R.id.tv_shop_item_discountprice);
                imgIv = view.findViewById(R.id.iv_shop_item);
                priceTv = view.findViewById(R.id.tv_shop_item_price);
                salesTv = view.findViewById(R.id.tv_shop_item_sales);
            }

        }

    }
}
