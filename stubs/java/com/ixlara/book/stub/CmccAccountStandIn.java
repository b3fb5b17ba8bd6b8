package com.ixlara.book.stub;

import com.ixlara.book.stub.StandInServer.Reply;
import com.ixlara.book.stub.StandInServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-ins for the two CMCC services behind CmccBookstore's wap host (cmcc.reader.example): the
 * sign-in service and the billing service. StandInServer registers them ({@link #register()}).
 */
public class CmccAccountStandIn {
    static final String CMCC = "cmcc.reader.example";

    static void register() {
        StandInServer.on(CMCC + "/sso/p/loginparam.jsp", CmccAccountStandIn::loginParam);
        StandInServer.on(CMCC + "/sso/p/logindata.jsp", CmccAccountStandIn::login);
        StandInServer.on(CMCC + "/sso/p/smsresult.jsp", CmccAccountStandIn::smsResult);
        StandInServer.on(CMCC + "/sso/p/registerdata.jsp", CmccAccountStandIn::registerAccount);
        StandInServer.on(CMCC + "/r/p/LogOutInterface.jsp", CmccAccountStandIn::logout);
        StandInServer.on(CMCC + "/r/p/BuyTicketInterface.jsp", CmccAccountStandIn::billing);
    }

    static Reply reply(int aCode, String aMsg) throws Exception {
        return StandInServer.json(new JSONObject().put("code", aCode).put("msg", aMsg));
    }

    // ---- Sign-in stand-in: stands in for the CMCC sign-in service. The accounts are the catalogue's
    // "cmccUsers" and those registered since the start; login checks phone and password and opens a
    // session. SMS login: every login-parameters reply hands out fresh codes for the SMS to send; no
    // SMS reaches this stand-in unless a test delivers one with receiveSms(), and until then the
    // code's result answers "not arrived yet". ----

    private static final Map<String, String> sUsers = new HashMap<>();
    private static final Map<String, String> sSessions = new HashMap<>();
    /** SMS code → the phone that sent it, "" while none has. */
    private static final Map<String, String> sSmsCodes = new HashMap<>();
    private static int sLastCode = 5000;

    static Map<String, String> users() throws Exception {
        if (sUsers.isEmpty()) {
            for (JSONObject u : StandInServer.list("cmccUsers")) {
                sUsers.put(u.getString("phone"), u.getString("pwd"));
            }
        }
        return sUsers;
    }

    static String openSession(String aPhone) {
        String session = "s" + aPhone + "-" + (sSessions.size() + 1);
        sSessions.put(session, aPhone);
        return session;
    }

    static synchronized Reply loginParam(Request aReq) throws Exception {
        JSONObject param = new JSONObject().put("code", 0).put("smsTo", "").put("ltSmsto", "").put("dxSmsto", "");
        for (JSONObject n : StandInServer.list("cmccSmsNumbers")) {
            param.put(n.getString("key"), n.getString("number"));
        }
        String cmcc = "DL" + (++sLastCode), other = "DL" + (++sLastCode);
        sSmsCodes.put(cmcc, "");
        sSmsCodes.put(other, "");
        return StandInServer.json(param.put("cmccRm", cmcc).put("cmccContent", "登录阅读#" + cmcc)
                .put("noCmccRm", other).put("noCmccContent", "登录阅读#" + other));
    }

    static synchronized Reply login(Request aReq) throws Exception {
        String pwd = users().get(aReq.str("msisdn", ""));
        if (pwd == null) {
            return reply(1, "该手机号尚未注册");
        }
        if (!pwd.equals(aReq.str("pwd", ""))) {
            return reply(1, "密码错误，请重新输入");
        }
        return StandInServer.json(new JSONObject().put("code", 0).put("session", openSession(aReq.str("msisdn", ""))));
    }

    /** 0 logged in (with a session), 1 the SMS has not arrived yet, 2 an unknown code. */
    static synchronized Reply smsResult(Request aReq) throws Exception {
        String code = aReq.str("rm", "");
        String phone = sSmsCodes.get(code);
        if (phone == null) {
            return reply(2, "登录请求已失效");
        }
        if (phone.isEmpty()) {
            return reply(1, "尚未收到短信");
        }
        sSmsCodes.remove(code);
        return StandInServer.json(new JSONObject().put("code", 0).put("session", openSession(phone)));
    }

    /** Whether aSession is a session of a signed-in user (the chapter stand-in asks). */
    static synchronized boolean signedIn(String aSession) {
        return sSessions.containsKey(aSession);
    }

    static synchronized Reply registerAccount(Request aReq) throws Exception {
        String phone = aReq.str("msisdn", ""), pwd = aReq.str("pwd", "");
        if (!phone.matches("1\\d{10}")) {
            return reply(1, "请输入正确的手机号码");
        }
        if (!pwd.matches("[0-9A-Za-z]{6,16}")) {
            return reply(1, "密码须为6-16位数字或英文字母");
        }
        if (users().containsKey(phone)) {
            return reply(1, "该手机号已注册，请直接登录");
        }
        sUsers.put(phone, pwd);
        return reply(0, "注册成功");
    }

    static synchronized Reply logout(Request aReq) throws Exception {
        sSessions.remove(aReq.str("session", ""));
        return reply(0, "已退出登录");
    }

    /** Test switch: the SMS aText from aFrom reaches the sign-in service (it carries "#code"). */
    public static synchronized void receiveSms(String aFrom, String aText) {
        String code = aText.substring(aText.lastIndexOf('#') + 1);
        if (sSmsCodes.containsKey(code)) {
            sSmsCodes.put(code, aFrom);
        }
    }

    // ---- Billing stand-in: stands in for the CMCC billing service. Nothing is ever charged: a GET
    // answers the recharge offer (balance 0), and every recharge or order answers unpaid. Only a
    // test's own markPaid() marks a chapter paid, for the chapter replies to ask with isPaid(). ----

    private static final Set<String> sPaid = new HashSet<>();

    static synchronized Reply billing(Request aReq) throws Exception {
        if ("GET".equals(aReq.iMethod)) {
            return StandInServer.json(new JSONObject().put("code", 0).put("tip", "阅读点余额不足，请先充值后再订购")
                    .put("balance", 0).put("fees", new JSONArray(StandInServer.list("cmccFees"))));
        }
        if (!sSessions.containsKey(aReq.str("session", ""))) {
            return reply(2, "请先登录");
        }
        return aReq.iParams.containsKey("fee") ? reply(3, "充值未到账，账户余额未变") : reply(3, "订购未成功，未扣费");
    }

    /** Test switch: chapter aChapterId of book aBookId counts as paid from now on. */
    public static synchronized void markPaid(long aBookId, int aChapterId) {
        sPaid.add(aBookId + "/" + aChapterId);
    }

    public static synchronized boolean isPaid(long aBookId, int aChapterId) {
        return sPaid.contains(aBookId + "/" + aChapterId);
    }
}
