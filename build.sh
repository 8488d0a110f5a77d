#!/bin/bash
# Builds the app (npm, Maven, aapt, javac) and runs its tests under Robolectric.
set -e
npm ci
rm -rf target && mkdir -p target/gen && cd target
dependencies="androidx.appcompat:appcompat:1.4.2:aar androidx.coordinatorlayout:coordinatorlayout:1.2.0:aar
  androidx.webkit:webkit:1.12.1:aar org.apache.cordova:framework:10.1.1:aar org.robolectric:robolectric:4.18.1:jar
  org.robolectric:android-all:14-robolectric-10818077:jar junit:junit:4.13.2:jar"
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>com.renlavo</groupId><artifactId>crm</artifactId><version>1</version><dependencies>'
  printf '<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type></dependency>' ${dependencies//:/ }
  echo '</dependencies></project>'; } > pom.xml
mvn -q dependency:copy-dependencies -DoutputDirectory=deps
capacitor=../node_modules/@capacitor/android/capacitor/src/main
for aar in deps/*.aar; do unzip -qo $aar -d ${aar%.aar}; done
sed -i 's/<id name=/<item type="id" name=/' deps/*/res/values/values.xml
resources=$(ls -d ../src/main/res $capacitor/res deps/*/res | sed 's/^/-S /')
packages=$(grep -ho 'package="[^"]*"' deps/*/AndroidManifest.xml | cut -d'"' -f2 | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $resources -A ../src/main/assets -A $capacitor/assets \
  -I deps/android-all-*.jar -F app.apk -J gen --custom-package com.getcapacitor.android --extra-packages $packages
classpath=$(ls $PWD/deps/*.jar $PWD/deps/*/classes.jar | tr '\n' :)$PWD/classes
javac -d classes -cp $classpath $(find ../src $capacitor/java gen -name '*.java')
mkdir -p classes/com/android/tools && echo android_resource_apk=target/app.apk > classes/com/android/tools/test_config.properties
cd .. && java -cp $classpath org.junit.runner.JUnitCore com.renlavo.crm.MainActivityTest
