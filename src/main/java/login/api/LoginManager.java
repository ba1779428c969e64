/*
 * Serves login-related client API calls by numeric method id. buildLookup maps method names to ids
 * for each interface version: version 1 knows four methods, and version 2 adds getCurrentUsername
 * and getAllMobileUsers. invoke switches on the method id alone and hands each call to a
 * LoginController, the AppContext, its settings or its cloud service. User records are converted
 * to JSON with ResultConverter. Any id outside 1 to 6 ends in a ClientException with
 * UnsupportedMethodError.
 */
package login.api;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import app.host.AppContext;
import clientapi.BaseManager;
import app.bridge2.ResultConverter;
import app.codec.LogTags;

import java.util.HashMap;
import java.util.Map;

public class LoginManager extends BaseManager {

  public LoginManager(AppContext appContext) {
    super(appContext);
  }

  @Override
  protected Map<String, Short> buildLookup(short interfaceId) {
    Map<String, Short> lookup = new HashMap<>();
    // Any interface id other than 1 or 2 gets an empty map.
    switch (interfaceId) {
      case 1:
        lookup.put("isLoggedIn", (short) 1);
        lookup.put("getCurrentMobileUser", (short) 2);
        lookup.put("login", (short) 3);
        lookup.put("logout", (short) 4);
        break;
      case 2:
        lookup.put("isLoggedIn", (short) 1);
        lookup.put("getCurrentMobileUser", (short) 2);
        lookup.put("login", (short) 3);
        lookup.put("logout", (short) 4);
        lookup.put("getCurrentUsername", (short) 5);
        lookup.put("getAllMobileUsers", (short) 6);
        break;
    }
    return lookup;
  }

  @Override
  public Object invoke(int interfaceId, short methodId, Map<String, Object> args)
          throws ClientException {
    switch (methodId) {
      case 1:
        {
          return new LoginController(context).isLoggedIn();
        }
      case 2:
        {
          return ResultConverter.userToJson(context.getAppRecord());
        }
      case 3:
        {
          // Arguments are read by name through valueOr with per-key defaults. "username" feeds
          // clientId, "deviceId" feeds uid, and "clearUserSessions" feeds forceLogin, which stays
          // null when absent.
          String licenseKey = (String) this.valueOr("licenseKey", args, null);
          String clientId = (String) this.valueOr("username", args, null);
          String password = (String) this.valueOr("password", args, null);
          Boolean isRemember = (Boolean) this.valueOr("isRemember", args, false);
          Boolean isAutoLogin = (Boolean) this.valueOr("isAutoLogin", args, false);
          String uid = (String) this.valueOr("deviceId", args, "");
          String deviceInfo = (String) this.valueOr("deviceInfo", args, "");
          Boolean forceLogin = (Boolean) this.valueOr("clearUserSessions", args, null);
          new LoginController(context).login(licenseKey, clientId, password, isRemember, isAutoLogin, uid, deviceInfo, forceLogin);
          // Only interface 1 returns true after a successful login; other interface ids get null.
          if (interfaceId != 1) {
            return null;
          }
          return true;
        }
      case 4:
        {
          // Logs out on the context directly, without a LoginController, and returns in the same
          // way as login.
          context.logout();
          if (interfaceId != 1) {
            return null;
          }
          return true;
        }
      case 5:
        {
          return context.getSettings().getCurrentUsername();
        }
      case 6:
        {
          return ResultConverter.usersToJson(context.getCloudService().getSchema().listUsers());
        }
    }
    // Reached only when methodId matched none of the cases above.
    throw new ClientException(
            ClientExceptionCode.UnsupportedMethodError,
            "Unsupported methodId: " + methodId,
            LogTags.of("LoginManagerAPI"),
            null);
  }
}
