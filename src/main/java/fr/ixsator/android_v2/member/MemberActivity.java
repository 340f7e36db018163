package fr.ixsator.android_v2.member;

import fr.ixsator.android_v2.app.AppActivity;

/**
 * Core name of the member screen (register, sign in or skip); the flavour's
 * fr.ixsator.android_v2.itinisere.member.MemberActivity, which extends it, is the screen
 * (Tools.createIntentByPackage opens it).
 */
public class MemberActivity extends AppActivity
{
}
