#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks each AAR that maven copied to target/aars beside itself,
# puts its classes on the class path (androidx.test ones, which Robolectric brings, apart for the tests),
# then lets Debian's aapt make the R classes and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aars
mkdir -p target/classes target/androidx-classes target/generated-sources/r
for aar in $(find $aars -name '*.aar'); do
	d=${aar%.aar}
	rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
	case $aar in */androidx/*) out=target/androidx-classes;; *) out=target/classes;; esac
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -qo "$j" -d $out
	done
done
appcompat=$(find $aars -path '*appcompat-v7*' -name res -type d | head -1)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# the tests' own resources (src/test/res) go in too: Robolectric reads this one resource apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-S src/main/res -S src/test/res -S "$appcompat" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages android.support.v7.appcompat:com.velreren.publicLib \
	-J target/generated-sources/r -F target/resources.ap_ "${assets[@]}"
