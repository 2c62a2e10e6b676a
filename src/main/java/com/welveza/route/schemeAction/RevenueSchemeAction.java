/*
 * Routes scheme URIs with host revenue to user-center screens. Each known path maps to one
 * NewUserSystem navigation call: bank card binding, wallet info, revenue detail, the coin page,
 * coin detail, and ID card upload. Paths that match none of these do nothing.
 */
package com.welveza.route.schemeAction;

import android.content.Context;
import android.net.Uri;

import com.drarorel.usercenter.NewUserSystem;
import com.obleren.xDesign.scheme.SchemeAction;

public class RevenueSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "revenue";
    public static final String URI_PATH_BANK_CARD = "/bankCard";
    public static final String URI_PATH_WALLETINFO = "/walletInfo";
    public static final String URI_PATH_DETAIL = "/detail";
    public static final String URI_PATH_XSLCOINPAGE = "/xslcoinPage";
    public static final String URI_PATH_XSLCOINDETAIL = "/xslcoinDetail";
    public static final String URI_PATH_UPLOAD_ID_CARD_VIEW = "/idCard";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();
        if (URI_PATH_BANK_CARD.equals(path)) {
            NewUserSystem.goToRevenueBindBankCard(context);
        } else if (URI_PATH_WALLETINFO.equals(path)) {
            NewUserSystem.goToRevenue(context);
        } else if (URI_PATH_DETAIL.equals(path)) {
            NewUserSystem.goToRevenueDetail(context);
        } else if (URI_PATH_XSLCOINPAGE.equals(path)) {
            NewUserSystem.goToXslcoinPage(context);
        } else if (URI_PATH_XSLCOINDETAIL.equals(path)) {
            NewUserSystem.goToXslcoinDetail(context);
        } else if (URI_PATH_UPLOAD_ID_CARD_VIEW.equals(path)) {
            // getBooleanQueryParameter returns the false default when the flag is absent, and
            // treats the values false and 0 as false. So isCertInfoPage=true opens the
            // certification view, while a missing flag or isCertInfoPage=0 opens the revenue ID
            // card screen.
            if (uri.getBooleanQueryParameter("isCertInfoPage", false)) {
                NewUserSystem.goToCertificationCardView(context);
            } else {
                NewUserSystem.goToRevenueIdCard(context);
            }
        }

    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
