#!/usr/bin/env bash
# Unpacks the AARs and the apklib that Maven copied, puts their classes on the class path
# and runs Debian's aapt over the app's res and every library's res (R classes + resources.ap_).
set -euo pipefail
BASEDIR=$(pwd); T="${1:-$BASEDIR/target}"; APP_PACKAGE=${2:?app package}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"; APP_RES="$BASEDIR/src/main/res"; APP_ASSETS="$BASEDIR/src/main/assets"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}; AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
GEN="$T/generated-sources/aapt"
rm -rf "$T/aar" "$T/apklib" "$GEN"; mkdir -p "$T/aar" "$T/apklib" "$GEN" "$T/classes" "$T/test-classes"; shopt -s nullglob
res_args=(); packages=(fr.ixsator.android_v2)
for scope in compile test; do
	case $scope in compile) out="$T/classes" ;; test) out="$T/test-classes" ;; esac
	for aar in "$T"/aar-files/$scope/*.aar; do
		dir="$T/aar/$(basename "$aar" .aar)"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
		for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
			[ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
		done
		if [ $scope = compile ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			res_args+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
	for apklib in "$T"/aar-files/$scope/*.apklib; do
		(cd "$T/apklib" && jar xf "$apklib")
		# The app uses TitlePageIndicator only; IcsLinearLayout (and the two indicators built on it)
		# narrows a method that is public on API 35 and does not compile there.
		rm -f "$T/apklib/src/com/viewpagerindicator/"{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
		res_args+=(-S "$T/apklib/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/apklib/AndroidManifest.xml" | head -1)")
	done
done
assets=(); [ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
extra=$(IFS=:; echo "${packages[*]}")
"$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -S "$APP_RES" "${res_args[@]}" "${assets[@]}" \
	-I "$FRAMEWORK_RES" -J "$GEN" --extra-packages "$extra" -F "$T/resources.ap_"
props="$T/test-classes/com/android/tools/test_config.properties"; mkdir -p "$(dirname "$props")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
	"$MANIFEST" "$T/resources.ap_" "$APP_PACKAGE" > "$props"
