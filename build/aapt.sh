#!/bin/bash
# Unpacks the AARs and makes R (app, its other R packages and each AAR's) with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/generated-sources/r
for a in $T/aar-files/*.aar; do n=$(basename "$a" .aar); [ -d "$T/aar/$n" ] || { mkdir -p "$T/aar/$n"; unzip -qo "$a" -d "$T/aar/$n"; }; done
S=(-S src/main/res); P=(in.mivanix.shortvideo.commonui in.mivanix.shortvideo.user in.mivanix.shortvideo.util in.mivanix.video.lite)
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${P[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $EXTRA 2>&1 | { grep -v "nothing matches overlay" || true; }
exit ${PIPESTATUS[0]}
