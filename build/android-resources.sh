#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path, runs Debian's aapt over the app's and the libraries'
# resources (R classes, resource APK), writes Robolectric's test config and the backend stand-in's TLS key.
# Called by Maven (exec-maven-plugin) in generate-sources from the project root; $1 = key store password.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/unpacked $T/generated-sources/r && mkdir -p $T/aar/unpacked $T/classes $T/test-classes $T/generated-sources/r $T/assets
res=() pkgs=()
for kind in main test; do
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    done
    [ $kind = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
  done
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.BridaNia.user.vendor
CFG
if [ ! -f $T/tls/server.p12 ] || [ stubs/backend/hosts -nt $T/tls/server.p12 ]; then
  mkdir -p $T/tls && rm -f $T/tls/server.p12
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/backend/hosts)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=${san}dns:localhost,ip:127.0.0.1" -storetype PKCS12 -keystore $T/tls/server.p12 \
    -storepass "$1" -keypass "$1" >/dev/null
fi
