/*
 * Builds change-password credentials for the other accounts linked to the logged-in user. The
 * account names are read from the environment entry USER_ACCOUNTS_USERNAMES, and
 * isMultiaccountUser reports whether that entry is defined. The private builder iterates the
 * entry's string values and makes one credential per name other than the current user.
 */
package com.zalralix.client.environment;

import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.McPasswordChallengeCredentials;
import com.zalralix.api.credentials.MiChangePasswordCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

public final class McMultiaccountHandler {

  //---------------------------------------------------------
  // CLASS INTERFACE
  //---------------------------------------------------------

  public static boolean isMultiaccountUser() {
    MiEnvironment userAccountsEnvironment = McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ACCOUNTS_USERNAMES);
    // The user counts as multiaccount whenever the entry is defined, however many names it holds.
    return userAccountsEnvironment.isDefined();
  }

  public static MiList<MiChangePasswordCredentials> getMultiaccountChangePasswordCredentials(MiChangePasswordCredentials cpCredentials) {
    return getOtherAccountChangePasswordCredentails(cpCredentials);
  }

  //---------------------------------------------------------
  // IMPLEMENTATION
  //---------------------------------------------------------

  private static MiList<MiChangePasswordCredentials> getOtherAccountChangePasswordCredentails(MiChangePasswordCredentials cpCredentials) {
    final MiList<MiChangePasswordCredentials> otherCpCredentialsList = McTypeSafe.createArrayList();

    // The names come from the same entry that isMultiaccountUser checks; iteration follows the
    // set's own order.
    final MiSet<McStringDataValue> accounts = McEnvironmentManager.getEnvironment()
        .getEnvironment(MiConstants.USER_ACCOUNTS_USERNAMES)
        .getValues(McStringDataValue.class);

    final String oldPassword = cpCredentials.getOldPassword();
    final String newPassword = cpCredentials.getNewPassword();
    for (McStringDataValue account : accounts) {
      final String username = account.getAsString();
      // The match uses exact, case-sensitive string equality; for example, accounts {a, b} with
      // current user a give one credential, for b.
      final boolean isNotCurrentlyLoggedUser = !username.equals(cpCredentials.getUserName());
      if (isNotCurrentlyLoggedUser) {
        // Each other account gets the current user's old password as both its login challenge and
        // its old password, plus the same new password.
        final MiUserCredentials otherUserCredentials = new McPasswordChallengeCredentials(username, oldPassword);
        final McChangePasswordCredentials otherCpCredentials = new McChangePasswordCredentials(otherUserCredentials, oldPassword, newPassword);
        otherCpCredentialsList.add(otherCpCredentials);
      }
    }
    return otherCpCredentialsList;
  }

  /**
   * Private and empty, so the class is used only through its static methods.
   */
  private McMultiaccountHandler() {
  } // no construction
}
