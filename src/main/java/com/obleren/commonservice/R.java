package com.obleren.commonservice;

public final class R {
  private R() {
  }
}
