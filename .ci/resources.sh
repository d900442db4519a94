#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AARs that Maven copied into
# target/aar, puts each one's classes.jar onto the class path (main AARs into target/classes,
# the test ones into target/test-classes), hands each one's res/ to Debian's aapt, and has aapt
# write R (for the app and, with --extra-packages, for every other R package) and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
res=(-S src/main/res)
pkgs=(cn.com.prirarix.wifimohoosdk)
unpack() { # aar, folder its classes go to
	local d=$T/aar/x/$(basename "$1" .aar)
	[ -d "$d" ] || unzip -qo "$1" -d "$d"
	[ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$2"
	if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
		res+=(-S "$d/res")
		pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
	fi
}
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do unpack "$aar" $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# the manifest's own permissions class is the hand-kept Manifest.java
rm -f $T/generated-sources/r/com/zalvilio/mobilemanager/Manifest.java
