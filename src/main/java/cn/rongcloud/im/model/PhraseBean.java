package cn.rongcloud.im.model;

/** A common word: a collected item the user has flagged as one. */
public class PhraseBean extends CollectBean {
}
