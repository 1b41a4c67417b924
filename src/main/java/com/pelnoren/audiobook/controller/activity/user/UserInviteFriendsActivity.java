package com.pelnoren.audiobook.controller.activity.user;

/**
 * The invite-friends screen under the name the reward and user pages start it by; everything
 * is UserFriendsInviteActivity's.
 */
public class UserInviteFriendsActivity extends UserFriendsInviteActivity {
}
