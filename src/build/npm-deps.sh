#!/usr/bin/env bash
# Fetches the two npm packages the build uses into .npm-deps/ (not committed):
#  - react-native@0.59.10: its android/ folder is a Maven repository with the React Native AAR
#  - react-native-code-push@5.7.0: Java sources only, compiled as an extra source root
set -euo pipefail
cd "$(dirname "$0")/../.."
d=.npm-deps
[ -f "$d/react-native/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar" ] \
  && [ -d "$d/react-native-code-push/android/app/src/main/java" ] && exit 0
rm -rf "$d"; mkdir -p "$d"
for p in react-native@0.59.10 react-native-code-push@5.7.0; do
  name=${p%@*}
  (cd "$d" && npm pack --silent "$p" >/dev/null)
  mkdir -p "$d/$name"
  tar xzf "$d/$name"-*.tgz -C "$d/$name" --strip-components=1 package/android
  rm -f "$d/$name"-*.tgz
done
