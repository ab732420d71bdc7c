package com.evdero.choices.cocos2dx;

public final class R {
}
