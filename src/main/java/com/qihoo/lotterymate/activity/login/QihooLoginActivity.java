/*
 * Static entry points that open the login or registration screens, choosing the target activity
 * from the context type and the AccountManagerController.ACCOUNT_SSO_LOGIN flag. The launch
 * methods each build a fresh instance, so the accounts and controller fields live for a single
 * launch only. On the SSO path with the login-first type, cached accounts from the shared
 * QihooAccountManager send the user to CustomSelectAccountsActivity. Otherwise
 * CustomAddAccountsForSsoActivity or CustomAddAccountsActivity opens, configured through
 * initIntent. Fragment variants return silently when the fragment is null or not added.
 */
package com.qihoo.lotterymate.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.user.AccountManagerController;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;

public class QihooLoginActivity {

    /**
     * Only the static launchers in this class create instances.
     */
    private QihooLoginActivity(){}

    /**
     * Filled by doCommandGetAccounts. It stays null when the manager is not ready or is null,
     * which sends the flow to the add-account screen.
     */
    private QihooAccount[] accounts;

    //AM单例
    private AccountManagerController controller;

    //获取缓存在本地的账户
    private void doCommandGetAccounts() {

        // Returning early leaves accounts unchanged, null on a fresh instance, so the caller falls
        // through to the normal SSO add-account screen.
        if(!controller.getAMReady()){
            Log.d(getClass(),"SSO未连接成功");
            return;
        }

        QihooAccountManager am = controller.getAm();
        if (am != null) {
            accounts = am.getAccounts();
        }
        Log.d(getClass(),"accounts: " + accounts);
        if (accounts != null) {
            Log.d(getClass(),"accounts size is " + accounts.length);
        }
    }

    //自定义显示哪些登录方式
    private void doCommandCustomAddAccounts(Context context, int addType, String initUser) {
        Intent intent = new Intent(context, CustomAddAccountsActivity.class);
        initIntent(intent,addType,initUser);
        // A non-Activity context has no task of its own to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here. No result can come back on this path.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    private void doCommandCustomAddAccountsForResult(Activity ctx, int addType, String initUser, int ret) {
        Intent intent = new Intent(ctx, CustomAddAccountsActivity.class);
        initIntent(intent,addType,initUser);
        ctx.startActivityForResult(intent, ret);
    }
    /**
     * Starting from the fragment sends the result to the fragment's own onActivityResult rather
     * than only to the host activity.
     */
    private void doCommandCustomAddAccountsForResult(Fragment ctx, int addType, String initUser, int ret) {
        // A fragment that is not added has no host activity, so getActivity() would be null and
        // startActivityForResult would fail.
        if (ctx == null || !ctx.isAdded())
            return;
        Intent intent = new Intent(ctx.getActivity(), CustomAddAccountsActivity.class);
        initIntent(intent,addType,initUser);
        ctx.startActivityForResult(intent, ret);
    }
    private void addAccountsByNormalSso(Activity ctx, int addType, String initUser, int ret) {
        Intent intent = new Intent(ctx, CustomAddAccountsForSsoActivity.class);
        initIntent(intent,addType,initUser);
        ctx.startActivityForResult(intent, ret);
    }
    private void addAccountsByNormalSso(Fragment ctx, int addType, String initUser, int ret) {
        if (ctx == null || !ctx.isAdded())
            return;
        Intent intent = new Intent(ctx.getActivity(), CustomAddAccountsForSsoActivity.class);
        initIntent(intent,addType,initUser);
        ctx.startActivityForResult(intent, ret);
    }
    private void doCommandCustomAddAccountsForSso(Activity ctx, int addType, String initUser, int ret) {

        controller.getAMReady();
        if(controller.getAMReady()){
            // Only the login-first type 255 looks for cached accounts; any other type, such as
            // 65280, goes straight to the fallback below.
            if (addType == 255) {
                doCommandGetAccounts();

                //本地存在账户时，进入选择账户界面
                if (accounts != null && accounts.length > 0) {
                    Intent goSelectIntent = new Intent(ctx, CustomSelectAccountsActivity.class);
                    goSelectIntent.putExtra("accounts", accounts);
                    ctx.startActivityForResult(goSelectIntent, ret);
                    // Returning here stops the fallback below from opening a second screen on top
                    // of the picker.
                    return;
                }

            }
        }
        // Reached when the manager is not ready, the type is not 255, or no accounts are cached.
        addAccountsByNormalSso(ctx, addType, initUser, ret);
    }
    private void doCommandCustomAddAccountsForSso(Fragment ctx, int addType, String initUser, int ret) {
        if (ctx == null || !ctx.isAdded())
            return;

        controller.getAMReady();
        if(controller.getAMReady()){
            if (addType == 255) {
                doCommandGetAccounts();

                //本地存在账户时，进入选择账户界面
                if (accounts != null && accounts.length > 0) {
                    Intent goSelectIntent = new Intent(ctx.getActivity(), CustomSelectAccountsActivity.class);
                    goSelectIntent.putExtra("accounts", accounts);
                    ctx.startActivityForResult(goSelectIntent, ret);
                    return;
                }

            }
        }
        addAccountsByNormalSso(ctx, addType, initUser, ret);
    }

    /**
     * 统一配置信息
     */
    public static void initIntent(Intent intent,int addType,String initUser){
        // These extras configure the add-account screens. The same keys and values are written by
        // the private copy in CustomSelectAccountsActivity.
        intent.putExtra("add_type", addType);
        intent.putExtra("init_user", initUser);
        intent.putExtra("add_email_type", AccountManagerController.ACCOUNT_REGISTER_EMAIL_ACTIVE);
        intent.putExtra("add_email", AccountManagerController.ACCOUNT_REGISTER_NEED_EMAIL);
        intent.putExtra("add_mobile_type", AccountManagerController.ACCOUNT_REGISTER_MOBILE_TYPE);

        intent.putExtra("client_auth_from", Constant.FROM_ANDROID);
        intent.putExtra("client_auth_sign_key", "YOUR_SIGN_KEY");
        intent.putExtra("client_auth_crypt_key", "YOUR_CRYPT_KEY");
    }

    /**
     * 判断显示哪个界面
     */
    private void initLaunch(Activity ctx,String initUser,int ret){
        // A null or empty initUser is replaced by the latest locally logged-in account, so the
        // screen starts on that user.
        if(TextUtils.isEmpty(initUser)){
            initUser = UserSessionManager.getLatestUserAccount();
        }

        //开始进行账户选择操作
        if (AccountManagerController.ACCOUNT_SSO_LOGIN) {
            //是否是SSO登录
            controller = AccountManagerController.getInstance();
            // controller has to be assigned before this call, because
            // doCommandCustomAddAccountsForSso reads it without a null check.
            doCommandCustomAddAccountsForSso(ctx, 255, initUser, ret);
        } else {
            doCommandCustomAddAccountsForResult(ctx, 255, initUser, ret);
        }
    }

    /**
     * Fragment twin of the Activity version, with the same user default and SSO choice.
     */
    private void initLaunch(Fragment ctx,String initUser,int ret){
        if (ctx == null || !ctx.isAdded())
            return;

        if(TextUtils.isEmpty(initUser)){
            initUser = UserSessionManager.getLatestUserAccount();
        }

        //开始进行账户选择操作
        if (AccountManagerController.ACCOUNT_SSO_LOGIN) {
            //是否是SSO登录
            controller = AccountManagerController.getInstance();
            // The request code ret is used by the fragment to match the result later.
            doCommandCustomAddAccountsForSso(ctx, 255, initUser, ret);
        } else {
            doCommandCustomAddAccountsForResult(ctx, 255, initUser, ret);
        }
    }

    /**
     * 登录页默认选中用户本地登录的最近一个用户
     */
    public static void launch(Context ctx,int ret){
        new QihooLoginActivity().launch1(ctx,ret);
    }
    /**
     * 登录页默认选中用户本地登录的最近一个用户
     */
    public static void launch(Context ctx){
        new QihooLoginActivity().launch1(ctx, Constant.DEFAULT_REQUESTCODE_LOGINACT);
    }
    private void launch1(Context ctx,int ret){
        // Activities go through initLaunch and can reach the account picker. Other contexts cannot
        // receive a result, so they open CustomAddAccountsActivity as a new task and never use the
        // SSO screens.
        if (ctx instanceof Activity) {
            initLaunch((Activity)ctx,null,ret);
        } else {
            String initUser = UserSessionManager.getLatestUserAccount();
            doCommandCustomAddAccounts(ctx, 255, initUser);
        }
    }


    public static void launchNewLayout(Context ctx){
        // Sets the static layout flag on BaseAddAccountActivity, then runs the usual launch(ctx)
        // flow with the default request code.
        BaseAddAccountActivity.isRebuiltLayout = true;
        QihooLoginActivity.launch(ctx);
    }

    /**
     * 登录页默认选中initUser
     */
    public static void launch(Context ctx,String initUser){
        launch(ctx, initUser, Constant.DEFAULT_REQUESTCODE_LOGINACT);
    }
    public static void launch(Context ctx,String initUser,int ret){
        new QihooLoginActivity().launch1(ctx,initUser,ret);
    }
    private void launch1(Context ctx,String initUser,int ret){
        // With an explicit initUser on the SSO path, this skips both the cached-account check and
        // the controller setup and opens CustomAddAccountsForSsoActivity directly.
        if (ctx instanceof Activity) {
            //开始进行账户选择操作
            if (AccountManagerController.ACCOUNT_SSO_LOGIN) {
                //是否是SSO登录
                addAccountsByNormalSso((Activity)ctx, 255, initUser, ret);
            } else {
                doCommandCustomAddAccountsForResult((Activity)ctx, 255, initUser, ret);
            }
        } else {
            doCommandCustomAddAccounts(ctx, 255, initUser);
        }
    }


    /**
     * 登录页始终在第一个显示，Activity调用
     */
    public static void launchBeiDong(Activity ctx){
        // These variants always pass a null user to initLaunch, so the latest local account is
        // chosen. They use either the default request code or the one the caller supplies.
        new QihooLoginActivity().launchBeiDong1(ctx, Constant.DEFAULT_REQUESTCODE_LOGINACT);
    }

    /**
     * 登录页始终在第一个显示，Fragment调用
     */
    public static void launchBeiDong(Fragment ctx){
        // Checked again in launchBeiDong1 and initLaunch, so a fragment that detaches in between
        // still starts nothing.
        if (ctx == null || !ctx.isAdded())
            return;
        new QihooLoginActivity().launchBeiDong1(ctx, Constant.DEFAULT_REQUESTCODE_LOGINACT);
    }

    public static void launchBeiDong(Activity ctx,int ret){
        new QihooLoginActivity().launchBeiDong1(ctx, ret);
    }
    public static void launchBeiDong(Fragment ctx,int ret){
        if (ctx == null || !ctx.isAdded())
            return;
        new QihooLoginActivity().launchBeiDong1(ctx, ret);
    }

    private void launchBeiDong1(Activity ctx, int ret){
        initLaunch(ctx,null,ret);
    }

    private void launchBeiDong1(Fragment ctx, int ret){
        if (ctx == null || !ctx.isAdded())
            return;
        initLaunch(ctx,null,ret);
    }




    /**
     * 注册页
     */
    public static void launchRegister(Context ctx){
        new QihooLoginActivity().launchRegister1(ctx);
    }

    private void launchRegister1(Context ctx){
        // 65280 selects the register-first screen with an empty initUser. This path never uses the
        // SSO screens, even when ACCOUNT_SSO_LOGIN is set, and returns no result.
        doCommandCustomAddAccounts(ctx, 65280, "");
    }

    /**
     * 注册页，结果返回给调用方
     */
    public static void launchBeiDongRegister(Activity ctx,int ret){
        new QihooLoginActivity().launchBeiDongRegister1(ctx, ret);
    }

    public static void launchBeiDongRegister(Fragment ctx,int ret){
        if (ctx == null || !ctx.isAdded())
            return;
        new QihooLoginActivity().launchBeiDongRegister1(ctx, ret);
    }

    private void launchBeiDongRegister1(Activity ctx,int ret){
        // Always opens CustomAddAccountsActivity, whatever the SSO flag, and reports back through
        // request code ret.
        doCommandCustomAddAccountsForResult(ctx, 65280, "", ret);
    }

    private void launchBeiDongRegister1(Fragment ctx,int ret){
        // An inverted form of the same guard, so a null or detached fragment starts nothing.
        if(ctx != null && ctx.isAdded()){
            doCommandCustomAddAccountsForResult(ctx, 65280, "", ret);
        }
    }


}
