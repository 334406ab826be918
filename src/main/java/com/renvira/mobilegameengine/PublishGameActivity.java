package com.renvira.mobilegameengine;

/** Publishing a game needs a plan: the same offer and result as SubscriptionActivity, under its own title. */
public class PublishGameActivity extends SubscriptionActivity {
}
