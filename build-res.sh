#!/usr/bin/env bash
# Run by the Maven build in target/: unpacks the copied AARs, puts their classes in target/classes,
# links the app's resources with the libraries' through aapt (R.java for every package, resources.ap_)
# and writes Robolectric's test_config.properties.
set -e
base=$1
framework=$2
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res="-S $base/src/main/res"
packages="vip.qfq.component:vip.qfq.external_ad"
for f in aars/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "aar/$n"
    [ -f "aar/$n/classes.jar" ] && unzip -qo "aar/$n/classes.jar" -d classes -x 'META-INF/*'
    for j in aar/"$n"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/*'
    done
    if [ -d "aar/$n/res" ]; then
        # aapt v1 does not take <id name="x"/> in values
        find "aar/$n/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^/>]*/>|<item type="id" name="\1"/>|g' {} +
        res="$res -S aar/$n/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" $res -A "$base/src/main/assets" \
    -I "$framework" -J generated-sources/r --extra-packages "$packages" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=vip.qfq.wifi
EOF
