// Backend stand-in (not the real server): the learner's account — log in, register, passwords, phone,
// withdraw accounts, profile and photo — kept in table "passenger" (password as its MD5 hex), "account"
// (the wallet row each learner gets), "withdraw" (withdraw accounts) and "file" (uploaded photos).
package standin;

import static standin.StartApi.auth;
import static standin.StartApi.result;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AccountApi {
	static void register(Backend b) {
		Store s = b.store;
		// phones whose code chk_verification_code.faces accepted, until their password is reset
		Set<String> verified = ConcurrentHashMap.newKeySet();

		b.route("login_android.faces", r -> {
			Map<String, Object> p = s.find("passenger", "phoneNum", r.param("phone_num"));
			if (p == null || !StartApi.same(p.get("password"), r.param("password").toLowerCase())) return result("手机号或密码错误");
			return StartApi.ok("passenger", copy(s, p));
		});
		b.route("chk_phone_num.faces", r -> sendIf(s, r.param("phoneNum"), false, "该手机号已注册"));
		b.route("checkSendVerCode.faces", r -> sendIf(s, r.param("phoneNum"), true, "手机号未注册"));
		b.route("checkNoExistSendVerCode.faces", r -> sendIf(s, r.param("phoneNum"), false, "该手机号已注册"));
		b.route("registe_android.faces", r -> {
			String phone = r.param("phone_num");
			if (s.find("passenger", "phoneNum", phone) != null) return result("该手机号已注册");
			if (!s.checkCode(phone, r.param("verificationCode"))) return result("验证码错误");
			if (r.param("password").isEmpty()) return result("请输入密码");
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("phoneNum", phone);
			p.put("password", r.param("password").toLowerCase());
			s.insert("passenger", p);
			Map<String, Object> account = new LinkedHashMap<>();
			account.put("passengerId", p.get("id"));
			account.put("money", 0);
			account.put("tatalIncome", 0);
			account.put("totalWithdraw", 0);
			s.insert("account", account);
			return StartApi.ok("Msg", "注册成功");
		});
		b.route("chk_verification_code.faces", r -> {
			if (!s.checkCode(r.param("phoneNum"), r.param("verificationCode"))) return result("验证码错误");
			verified.add(r.param("phoneNum"));
			return result("OK");
		});
		b.route("updatePasswd.faces", r -> {
			Map<String, Object> p = s.find("passenger", "phoneNum", r.param("phoneNum"));
			if (p == null || !verified.remove(r.param("phoneNum"))) return result("请先验证手机号");
			if (r.param("newPasswd").isEmpty()) return result("请输入新密码");
			synchronized (s) {
				p.put("password", r.param("newPasswd").toLowerCase());
			}
			return result("OK");
		});
		b.route("updatePhoneNum.faces", r -> {
			Map<String, Object> p = auth(s, r);
			String newPhone = r.param("newPhoneNum");
			if (p == null) return result("登录已失效，请重新登录");
			if (!StartApi.same(p.get("password"), r.param("inputPassword").toLowerCase())) return result("密码错误");
			if (!s.checkCode(r.param("phoneNum"), r.param("orgVerCode"))) return result("原手机验证码错误");
			if (s.find("passenger", "phoneNum", newPhone) != null) return result("该手机号已注册");
			if (!s.checkCode(newPhone, r.param("newVerCode"))) return result("新手机验证码错误");
			synchronized (s) {
				p.put("phoneNum", newPhone);
			}
			return result("OK");
		});
		b.route("getAccountWithdraw.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> w : s.select("withdraw", x -> StartApi.same(x.get("passengerId"), p.get("id")))) list.add(copy(s, w));
			return StartApi.ok("withdrawList", list);
		});
		b.route("saveWithdraw.faces", r -> {
			Map<String, Object> p = s.find("passenger", "id", r.param("passengerId"));
			String type = r.param("acountType");
			if (p == null) return result("用户不存在");
			if (r.param("account").isEmpty() || r.param("name").isEmpty() || type.isEmpty()) return result("请填写完整");
			// one account of each type: the one named by withdrawId, else the learner's of that type
			List<Map<String, Object>> own = s.select("withdraw", x -> StartApi.same(x.get("passengerId"), p.get("id"))
					&& (r.param("withdrawId").isEmpty() ? StartApi.same(x.get("withdrawType"), type) : StartApi.same(x.get("id"), r.param("withdrawId"))));
			if (own.isEmpty() && !r.param("withdrawId").isEmpty()) return result("提现账户不存在");
			Map<String, Object> w = own.isEmpty() ? new LinkedHashMap<>() : own.get(0);
			synchronized (s) {
				w.put("passengerId", p.get("id"));
				w.put("withdrawType", type);
				w.put("withdrawAcount", r.param("account"));
				w.put("withdrawAcountName", r.param("name"));
			}
			if (own.isEmpty()) s.insert("withdraw", w);
			return result("OK");
		});
		b.route("updateProfile.faces", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			synchronized (s) {
				for (String k : new String[] {"name", "sex", "realName", "identity"}) {
					if (r.params.containsKey(k)) p.put(k, r.param(k));
				}
			}
			return result("OK");
		});
		b.route("uploadPhoto.jsp", r -> {
			Map<String, Object> p = auth(s, r);
			if (p == null) return result("登录已失效，请重新登录");
			byte[] data;
			try {
				data = Base64.getDecoder().decode(r.param("strbase64"));
			} catch (IllegalArgumentException e) {
				data = new byte[0];
			}
			if (data.length == 0) return result("图片为空");
			boolean jiashi = "true".equals(r.param("jiashi"));
			String name = (jiashi ? "jiashi" : "passenger") + p.get("id") + "_" + (s.table("file").size() + 1) + ".png";
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("name", name);
			f.put("type", "image/png");
			f.put("data", data);
			s.insert("file", f);
			synchronized (s) {
				p.put(jiashi ? "jiashiPath" : "picPath", name);
			}
			return StartApi.ok("Msg", name);
		});
	}

	/** The SMS step: sends a code when the phone is (or, with registered false, is not) a learner's; else refuses. */
	private static Map<String, Object> sendIf(Store s, String phone, boolean registered, String refusal) {
		if (!phone.matches("\\d{11}")) return result("请输入正确的手机号码");
		if ((s.find("passenger", "phoneNum", phone) != null) != registered) return result(refusal);
		s.sendCode(phone);
		return result("OK");
	}

	static Map<String, Object> copy(Store s, Map<String, Object> row) {
		synchronized (s) {
			return new LinkedHashMap<>(row);
		}
	}
}
